/*
 * Glide BitmapTransformation that renders each bitmap through the preset filter for its
 * FilterType. Every transform builds a new GPUImage with a fresh filter from GPUImageFilterTools
 * and returns the filtered bitmap.
 */
package in.amazing.photo.editor.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Glide transformation that renders a thumbnail through one of the preset filters.
 */
public class GPUFilterTransformation extends BitmapTransformation {

    private final Context mContext;
    private final GPUImageFilterTools.FilterType mType;

    public GPUFilterTransformation(Context context, GPUImageFilterTools.FilterType type) {
        super(context);
        mContext = context.getApplicationContext();
        mType = type;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A new GPUImage and a new filter each call, so no GPU state is shared between transforms.
        GPUImage gpuImage = new GPUImage(mContext);
        gpuImage.setFilter(GPUImageFilterTools.getFilter(mContext, mType));
        return gpuImage.getBitmapWithFilterApplied(toTransform);
    }

    @Override
    public String getId() {
        // Glide keys cached results by this id, so each filter type gets its own cache entries.
        return "GPUFilterTransformation." + mType.name();
    }
}
