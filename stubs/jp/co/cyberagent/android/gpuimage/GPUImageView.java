package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import in.amazing.photo.editor.utils.IBaseGPUFilterableView;

/**
 * Stand-in for the GPUImage view, written from this project's callers. It shows its picture in a
 * child ImageView; the GPUImage it holds keeps the picture and the current filter.
 */
public class GPUImageView extends FrameLayout implements IBaseGPUFilterableView {

    private final GPUImage mGPUImage;
    private final ImageView mImageView;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGPUImage = new GPUImage(context);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GPUImage getGPUImage() {
        return mGPUImage;
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        mImageView.setScaleType(scaleType == GPUImage.ScaleType.CENTER_CROP
                ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Decodes the picture now, scaled down by a power of two to fit the screen. If it cannot be
     * read the view stays empty.
     */
    public void setImage(Uri uri) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(uri, options);
            int sample = 1;
            while (options.outWidth / sample > metrics.widthPixels
                    || options.outHeight / sample > metrics.heightPixels)
                sample *= 2;
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = decode(uri, options);
            if (bitmap != null) {
                mGPUImage.setImage(bitmap);
                mImageView.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Takes channels in 0..255, as this project passes them.
     */
    public void setBackgroundColor(float red, float green, float blue) {
        setBackgroundColor(Color.rgb((int) red, (int) green, (int) blue));
    }

    @Override
    public void setFilter(GPUImageFilter filter) {
        mGPUImage.setFilter(filter);
        requestRender();
    }

    @Override
    public void requestRender() {
        mImageView.invalidate();
    }
}
