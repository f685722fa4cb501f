/*
 * Slider that keeps its value as a float between mMin and mMax and maps it to x across the padded
 * width. Touches are snapped to whole multiples of mStep from mMin. A change is reported through
 * onSeekChanged only when the snapped value changes, and onSeekStopped reports the final value on
 * lift. Setters change the value without notifying the listener.
 */
package in.amazing.photo.editor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import in.amazing.photo.editor.R;

/**
 * Horizontal slider: a grey track, a dark line from the default value to the current one and a
 * round nail. Dragging snaps the value to whole steps between min and max.
 */
public class TwoLineSeekBar extends View {

    /**
     * onSeekChanged fires during the drag, only on a change; onSeekStopped fires once on
     * ACTION_UP.
     */
    public interface OnSeekChangeListener {
        void onSeekChanged(float value, float step);

        void onSeekStopped(float value, float step);
    }

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mNailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mNailRadius;
    private int mMin = 0, mMax = 100;
    private float mDefault = 0, mStep = 1, mValue = 0;
    private OnSeekChangeListener mListener;

    public TwoLineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setStrokeWidth(getResources().getDimension(R.dimen.seekbar_line_width));
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mNailPaint.setStrokeWidth(getResources().getDimension(R.dimen.seekbar_nail_stroke_width));
        mNailRadius = 8 * getResources().getDisplayMetrics().density;
    }

    /**
     * Also resets the current value to the default.
     */
    public void setSeekLength(int min, int max, int defaultValue, float step) {
        mMin = min;
        mMax = max;
        mDefault = defaultValue;
        mStep = step;
        mValue = defaultValue;
        invalidate();
    }

    /**
     * Neither snaps, clamps nor notifies; xOf clamps only for drawing.
     */
    public void setValue(float value) {
        mValue = value;
        invalidate();
    }

    public void reset() {
        mValue = mDefault;
        invalidate();
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        mListener = listener;
    }

    private float xOf(float value) {
        // Position as a fraction of the range, clamped to 0..1. Example: min -100, max 100, value
        // 0 gives f = 0.5, the middle of the track.
        float f = Math.max(0, Math.min(1, (value - mMin) / (mMax - mMin)));
        return getPaddingLeft() + f * (getWidth() - getPaddingLeft() - getPaddingRight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for four nail radii plus padding as the height, leaving room for the nail and its
        // stroke.
        int height = (int) (mNailRadius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float x = xOf(mValue);
        mLinePaint.setColor(Color.LTGRAY);
        canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, mLinePaint);
        mLinePaint.setColor(Color.DKGRAY);
        // The dark line runs from the default to the value in either direction, so it shows how
        // far the value is from its default.
        canvas.drawLine(xOf(mDefault), y, x, y, mLinePaint);
        mNailPaint.setStyle(Paint.Style.FILL);
        mNailPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, mNailRadius, mNailPaint);
        mNailPaint.setStyle(Paint.Style.STROKE);
        mNailPaint.setColor(Color.DKGRAY);
        canvas.drawCircle(x, y, mNailRadius, mNailPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int length = getWidth() - getPaddingLeft() - getPaddingRight();
                float f = Math.max(0, Math.min(1, (event.getX() - getPaddingLeft()) / length));
                // Snaps to the nearest step from mMin. Example: range 0..100, step 5, 300 px with
                // no padding, x = 100 gives f = 0.333, 33.3/5 rounds to 7, so the value is 35.
                float value = mMin + Math.round(f * (mMax - mMin) / mStep) * mStep;
                // Rounding can overshoot when the step does not divide the range: 0..10 with step
                // 4 at f = 1 gives round(2.5) * 4 = 12, clamped to 10.
                value = Math.min(value, mMax);
                if (value != mValue) {
                    mValue = value;
                    invalidate();
                    if (mListener != null) {
                        mListener.onSeekChanged(mValue, mStep);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mListener != null) {
                    mListener.onSeekStopped(mValue, mStep);
                }
                break;
        }
        // Claims every event so the move and up events of the gesture keep coming here.
        return true;
    }
}
