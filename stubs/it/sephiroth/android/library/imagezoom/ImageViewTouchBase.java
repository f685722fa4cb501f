package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the image-zoom library's base view: a small working replacement written from this
 * project's callers. The bitmap is drawn through a base matrix (fit to the view) followed by the
 * user's matrix, which works in coordinates centred on the view so that it survives resizes.
 */
public class ImageViewTouchBase extends ImageView {

    public enum DisplayType { NONE, FIT_TO_SCREEN }

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private DisplayType mDisplayType = DisplayType.NONE;
    private Bitmap mBitmap;
    private float mMaxZoom = 3f;
    private float mRadiusX, mRadiusY;

    public ImageViewTouchBase(Context context) {
        this(context, null);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType type) {
        mDisplayType = type;
        updateBaseMatrix();
    }

    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    /** Bitmap to view: the base fit matrix, then the user's matrix about the view centre. */
    public Matrix getImageViewMatrix() {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postTranslate(-cx, -cy);
        mDisplayMatrix.postConcat(mSuppMatrix);
        mDisplayMatrix.postTranslate(cx, cy);
        return mDisplayMatrix;
    }

    /** The user's zoom; 1 when the picture is just fitted. */
    public float getScale() {
        return scaleOf(mSuppMatrix);
    }

    public void changeScale(float scale) {
        zoomToWithoutCenter(scale, 0);
    }

    /** Zooms to the absolute scale about the view centre at once; the duration is ignored. */
    public void zoomToWithoutCenter(float scale, float durationMs) {
        zoomBy(scale / getScale(), getWidth() / 2f, getHeight() / 2f);
    }

    /** Sets the rotation, turning the picture about its own centre. */
    public void changeRotation(float degrees) {
        float[] v = new float[9];
        mSuppMatrix.getValues(v);
        float current = (float) Math.toDegrees(Math.atan2(-v[Matrix.MSKEW_X], v[Matrix.MSCALE_Y]));
        postRotation(degrees - current);
    }

    public void postRotation(float degrees) {
        float[] v = new float[9];
        mSuppMatrix.getValues(v);
        mSuppMatrix.postRotate(degrees, v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]);
        applyMatrix();
    }

    /** Scales the picture's width by value in its own frame: -1 mirrors it left to right. */
    public void reversal(float value) {
        mSuppMatrix.preScale(value, 1);
        applyMatrix();
    }

    public void resetMatrix() {
        mSuppMatrix.reset();
        applyMatrix();
    }

    /** Zooms so that the picture covers the whole view, centred and cropped. */
    public void setFillMode() {
        mSuppMatrix.reset();
        if (mBitmap != null && mBitmap.getWidth() > 0 && mBitmap.getHeight() > 0) {
            float fill = Math.max((float) getWidth() / mBitmap.getWidth(),
                    (float) getHeight() / mBitmap.getHeight());
            float s = fill / scaleOf(mBaseMatrix);
            mSuppMatrix.setScale(s, s);
        }
        applyMatrix();
    }

    /** Shows the whole picture fitted and centred. */
    public void setSquareMode() {
        resetMatrix();
    }

    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mSuppMatrix.reset();
        setImageBitmapWithStatKeep(bitmap);
    }

    /** Shows bitmap and keeps the user's zoom, rotation and position. */
    public void setImageBitmapWithStatKeep(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
        updateBaseMatrix();
    }

    /** Draws with round corners of these radii in view pixels; 0 means square corners. */
    public void postRoundRadius(float rx, float ry) {
        mRadiusX = rx;
        mRadiusY = ry;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || mBitmap.isRecycled() || (mRadiusX <= 0 && mRadiusY <= 0)) {
            super.onDraw(canvas);
            return;
        }
        Matrix m = getImageViewMatrix();
        float s = scaleOf(m);
        mPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(m);
        canvas.drawRoundRect(0, 0, mBitmap.getWidth(), mBitmap.getHeight(),
                mRadiusX / s, mRadiusY / s, mPaint);
        canvas.restore();
    }

    /** Multiplies the user's zoom by factor about the view point (x, y), up to the max zoom. */
    protected void zoomBy(float factor, float x, float y) {
        float scale = getScale();
        factor = Math.min(scale * factor, mMaxZoom) / scale;
        mSuppMatrix.postScale(factor, factor, x - getWidth() / 2f, y - getHeight() / 2f);
        applyMatrix();
    }

    protected void panBy(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        if (mBitmap != null) {
            float bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
            float s = mDisplayType == DisplayType.FIT_TO_SCREEN
                    ? Math.min(getWidth() / bw, getHeight() / bh) : 1f;
            mBaseMatrix.setScale(s, s);
            mBaseMatrix.postTranslate((getWidth() - bw * s) / 2f, (getHeight() - bh * s) / 2f);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        setImageMatrix(new Matrix(getImageViewMatrix()));
    }

    private static float scaleOf(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return (float) Math.hypot(v[Matrix.MSKEW_X], v[Matrix.MSCALE_Y]);
    }
}
