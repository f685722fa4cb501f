/*
 * Shows a loaded bitmap scaled to fit the view and lets the user drag or resize a crop frame over
 * it. startLoad decodes the picture through the shared AsyncImageLoader and then re-applies the
 * current mode, which centres the largest frame of that mode's aspect ratio. Every draw and touch
 * first calls updateMapping, which recomputes the picture-to-view scale and offsets. Touches are
 * converted to picture pixels, then move the frame or resize it from one corner, always inside the
 * picture. startCrop then cuts the frame out synchronously and hands the result to its callback.
 */
package in.amazing.photo.editor.cropper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import in.amazing.photo.editor.utils.AsyncImageLoader;

/**
 * Shows a picture fitted in the view with a crop frame over it. The frame is kept in picture
 * pixels and mapped to the view when drawn or touched.
 */
public class CropImageView extends ImageView {

    /**
     * Called on the main thread, at most once per startLoad; onError means the decode gave no
     * bitmap.
     */
    public interface LoadCallback {
        void onSuccess();

        void onError();
    }

    /**
     * startCrop calls this synchronously on the caller's thread.
     */
    public interface CropCallback {
        void onSuccess(Bitmap cropped);

        void onError();
    }

    public interface SaveCallback {
        void onSuccess(Uri outputUri);

        void onError();
    }

    /**
     * FREE has no fixed ratio (ratio() gives 0); FIT_IMAGE takes the bitmap's own width-to-height
     * ratio.
     */
    public enum CropMode {FIT_IMAGE, FREE, SQUARE, RATIO_3_4, RATIO_4_3}

    /**
     * Drag state, chosen on ACTION_DOWN and cleared by any action other than down or move.
     */
    private static final int TOUCH_NONE = 0, TOUCH_MOVE = 1, TOUCH_CORNER = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In bitmap pixels; moveFrame and resizeFrame keep it within 0..bitmap width and 0..bitmap
     * height.
     */
    private final RectF mFrame = new RectF();
    /**
     * Converts dp sizes (handle 6, touch reach 24, minimum frame 48, stroke 2) to pixels.
     */
    private final float mDensity;
    private Bitmap mBitmap;
    private CropMode mMode = CropMode.FREE;
    /**
     * mScale and the offsets are refreshed by updateMapping; mLastX and mLastY hold the previous
     * touch in picture pixels, which gives the move deltas.
     */
    private float mScale, mOffX, mOffY, mLastX, mLastY;
    private int mTouch = TOUCH_NONE;
    /**
     * Which corner is being dragged; resizeFrame keeps the opposite corner fixed.
     */
    private boolean mCornerLeft, mCornerTop;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // updateMapping computes the same centred fit, so the frame lines up with the picture that
        // ImageView draws.
        setScaleType(ScaleType.FIT_CENTER);
        mDensity = getResources().getDisplayMetrics().density;
    }

    /** Loads the picture through the app's image loader, scaled down to about the screen size. */
    public void startLoad(final Uri uri, final LoadCallback callback) {
        // The view's context must be an Activity, or this cast throws ClassCastException.
        AsyncImageLoader.getInstance().startLoadImage((Activity) getContext(), uri, new AsyncImageLoader.IOnImageloadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                if (bitmap == null) {
                    callback.onError();
                    return;
                }
                mBitmap = bitmap;
                setImageBitmap(bitmap);
                // Re-centres the frame for the new bitmap's size, because the mode may have been
                // set before any bitmap existed.
                setCropMode(mMode);
                callback.onSuccess();
            }
        });
    }

    /**
     * Width divided by height of the wanted frame; 0 means any shape.
     */
    private float ratio() {
        switch (mMode) {
            case FIT_IMAGE:
                return (float) mBitmap.getWidth() / mBitmap.getHeight();
            case SQUARE:
                return 1f;
            case RATIO_3_4:
                return 3f / 4f;
            case RATIO_4_3:
                return 4f / 3f;
            default:
                return 0f;
        }
    }

    /**
     * Sets the frame to the largest centred rectangle of the mode's ratio. Example: a 400x300
     * bitmap in SQUARE mode gives r = 1; since 400/300 > 1, w = 300, so the frame becomes (50, 0,
     * 350, 300). Without a bitmap only the mode is stored.
     */
    public void setCropMode(CropMode mode) {
        mMode = mode;
        if (mBitmap != null) {
            float bw = mBitmap.getWidth(), bh = mBitmap.getHeight(), r = ratio();
            float w = bw, h = bh;
            if (r > 0) {
                if (bw / bh > r) {
                    w = bh * r;
                } else {
                    h = bw / r;
                }
            }
            mFrame.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
        }
        invalidate();
    }

    /**
     * Returns false with no bitmap or while the view has no usable size, so drawing and touch do
     * nothing. Example: a 1080x1200 view without padding and a 400x300 bitmap give scale min(2.7,
     * 4) = 2.7, mOffX 0 and mOffY (1200 - 810) / 2 = 195.
     */
    private boolean updateMapping() {
        if (mBitmap == null) {
            return false;
        }
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        mScale = Math.min(vw / mBitmap.getWidth(), vh / mBitmap.getHeight());
        mOffX = getPaddingLeft() + (vw - mBitmap.getWidth() * mScale) / 2;
        mOffY = getPaddingTop() + (vh - mBitmap.getHeight() * mScale) / 2;
        return mScale > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!updateMapping()) {
            return;
        }
        // il, it, ir and ib bound the picture on screen; l, t, r and b bound the frame.
        float il = mOffX, it = mOffY;
        float ir = il + mBitmap.getWidth() * mScale, ib = it + mBitmap.getHeight() * mScale;
        float l = il + mFrame.left * mScale, t = it + mFrame.top * mScale;
        float r = il + mFrame.right * mScale, b = it + mFrame.bottom * mScale;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x99000000);
        // Four bands that do not overlap dim the picture outside the frame: full-width bands above
        // and below it, and side bands only between t and b.
        canvas.drawRect(il, it, ir, t, mPaint);
        canvas.drawRect(il, b, ir, ib, mPaint);
        canvas.drawRect(il, t, l, b, mPaint);
        canvas.drawRect(r, t, ir, b, mPaint);
        mPaint.setColor(Color.WHITE);
        float handle = 6 * mDensity;
        canvas.drawCircle(l, t, handle, mPaint);
        canvas.drawCircle(r, t, handle, mPaint);
        canvas.drawCircle(l, b, handle, mPaint);
        canvas.drawCircle(r, b, handle, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * mDensity);
        canvas.drawRect(l, t, r, b, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!updateMapping()) {
            return false;
        }
        // Maps the touch from view pixels back to picture pixels, the space mFrame lives in.
        float px = (event.getX() - mOffX) / mScale, py = (event.getY() - mOffY) / mScale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 24 dp expressed in picture pixels; with density 2 and scale 2.7 that is about
                // 17.8 px.
                float reach = 24 * mDensity / mScale;
                // Picks the nearer vertical and horizontal edges, which gives the nearest corner.
                mCornerLeft = Math.abs(px - mFrame.left) < Math.abs(px - mFrame.right);
                mCornerTop = Math.abs(py - mFrame.top) < Math.abs(py - mFrame.bottom);
                float cx = mCornerLeft ? mFrame.left : mFrame.right;
                float cy = mCornerTop ? mFrame.top : mFrame.bottom;
                // Corners are tested before the inside, so a touch on a handle resizes instead of
                // moving the frame.
                if (Math.abs(px - cx) < reach && Math.abs(py - cy) < reach) {
                    mTouch = TOUCH_CORNER;
                } else if (mFrame.contains(px, py)) {
                    mTouch = TOUCH_MOVE;
                } else {
                    mTouch = TOUCH_NONE;
                    // Returning false on ACTION_DOWN declines the gesture, so its later events are
                    // not sent to this view.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouch == TOUCH_MOVE) {
                    moveFrame(px - mLastX, py - mLastY);
                } else if (mTouch == TOUCH_CORNER) {
                    resizeFrame(px, py);
                }
                invalidate();
                break;
            // Up, cancel, or any other action such as a second pointer ends the drag.
            default:
                mTouch = TOUCH_NONE;
                break;
        }
        // Also stored on ACTION_DOWN, so the first move measures its delta from the touch-down
        // point.
        mLastX = px;
        mLastY = py;
        return true;
    }

    private void moveFrame(float dx, float dy) {
        // Clamps the new left edge to 0..(bitmap width - frame width), so the frame slides without
        // changing size.
        float left = Math.max(0, Math.min(mFrame.left + dx, mBitmap.getWidth() - mFrame.width()));
        float top = Math.max(0, Math.min(mFrame.top + dy, mBitmap.getHeight() - mFrame.height()));
        mFrame.offsetTo(left, top);
    }

    private void resizeFrame(float px, float py) {
        // The anchor is the corner opposite the dragged one. dx and dy are how far the finger has
        // moved beyond it, and they are negative if the finger crosses over.
        float ax = mCornerLeft ? mFrame.right : mFrame.left;
        float ay = mCornerTop ? mFrame.bottom : mFrame.top;
        float dx = mCornerLeft ? ax - px : px - ax;
        float dy = mCornerTop ? ay - py : py - ay;
        // Room between the anchor and the picture edge on the dragged side.
        float availW = mCornerLeft ? ax : mBitmap.getWidth() - ax;
        float availH = mCornerTop ? ay : mBitmap.getHeight() - ay;
        float min = 48 * mDensity / mScale;
        float r = ratio(), w, h;
        if (r > 0) {
            // Uses the larger of the widths asked for by x and by y, at least min, and at most
            // what fits both ways; near an edge the cap wins over min. Example: SQUARE on 400x300,
            // anchor (50, 0), finger (300, 200) gives dx 250 and dy 200, so w = 250 (cap min(350,
            // 300)) and h = 250.
            w = Math.min(Math.max(Math.max(dx, dy * r), min), Math.min(availW, availH * r));
            h = w / r;
        } else {
            w = Math.min(Math.max(dx, min), availW);
            h = Math.min(Math.max(dy, min), availH);
        }
        // Rebuilds the frame from the fixed anchor so that corner never moves.
        mFrame.set(mCornerLeft ? ax - w : ax, mCornerTop ? ay - h : ay,
                mCornerLeft ? ax : ax + w, mCornerTop ? ay : ay + h);
    }

    /**
     * Cuts the frame out of the loaded picture. The only caller passes no save Uri, so nothing
     * is saved here and saveCallback is not used.
     */
    public void startCrop(Uri saveUri, CropCallback cropCallback, SaveCallback saveCallback) {
        if (mBitmap == null || mFrame.isEmpty()) {
            cropCallback.onError();
            return;
        }
        // Rounds to whole pixels and clips to the bitmap, with at least 1 px each way. Example:
        // frame (50.4, 0, 350.6, 300) gives x = 50 and w = 351 - 50 = 301.
        int x = Math.round(mFrame.left), y = Math.round(mFrame.top);
        int w = Math.max(1, Math.min(Math.round(mFrame.right), mBitmap.getWidth()) - x);
        int h = Math.max(1, Math.min(Math.round(mFrame.bottom), mBitmap.getHeight()) - y);
        // createBitmap returns the sub-rectangle as a bitmap; mBitmap itself is not changed.
        cropCallback.onSuccess(Bitmap.createBitmap(mBitmap, x, y, w, h));
    }
}
