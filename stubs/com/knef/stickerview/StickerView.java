package com.knef.stickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the StickerView library: a small working replacement written from this project's
 * callers. The sticker fills its parent; its content sits in a box that is dragged by changing the
 * box's translation. Touches outside the box are not consumed, so they reach the views below.
 */
public abstract class StickerView extends FrameLayout {

    public interface IOStickerListener {
        void onDeleteClick();

        void onEdit(StickerView v);

        void onClick(StickerView v);
    }

    private final FrameLayout mBox;
    private final View mDelete;
    private final View mEdit;
    private final int mTouchSlop;
    private IOStickerListener mListener;
    private float mDownX, mDownY, mStartX, mStartY;
    private boolean mMoved;

    protected StickerView(Context context, View content) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int size = convertDpToPixel(24, context);
        mBox = new FrameLayout(context);
        // The content is inset by half a control, so the controls straddle its corners.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        lp.setMargins(size / 2, size / 2, size / 2, size / 2);
        mBox.addView(content, lp);
        mDelete = addControl("\u2715", Gravity.TOP | Gravity.LEFT, size);
        mEdit = addControl("\u270E", Gravity.BOTTOM | Gravity.RIGHT, size);
        mDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDeleteClick();
            }
        });
        mEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onEdit(StickerView.this);
            }
        });
        mBox.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Coordinates in this view's space, so they do not shift as the box moves.
                float x = e.getX() + v.getX();
                float y = e.getY() + v.getY();
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = x;
                        mDownY = y;
                        mStartX = v.getTranslationX();
                        mStartY = v.getTranslationY();
                        mMoved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mMoved |= Math.hypot(x - mDownX, y - mDownY) > mTouchSlop;
                        if (mMoved) {
                            v.setTranslationX(mStartX + x - mDownX);
                            v.setTranslationY(mStartY + y - mDownY);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!mMoved) {
                            mListener.onClick(StickerView.this);
                        }
                        break;
                }
                return true;
            }
        });
        addView(mBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private View addControl(String mark, int gravity, int size) {
        TextView v = new TextView(getContext());
        v.setText(mark);
        v.setTextColor(Color.WHITE);
        v.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(0xCC000000);
        v.setBackground(bg);
        mBox.addView(v, new LayoutParams(size, size, gravity));
        return v;
    }

    public void setOperationListener(IOStickerListener listener) {
        mListener = listener;
    }

    public void setControlsVisibility(boolean visible) {
        int visibility = visible ? VISIBLE : INVISIBLE;
        mDelete.setVisibility(visibility);
        mEdit.setVisibility(visibility);
    }

    public static int convertDpToPixel(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
