package com.knef.stickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/** Stand-in for the StickerView library's image sticker, written from this project's callers. */
public class StickerImageView extends StickerView {
    private final ImageView mImage;

    public StickerImageView(Context context) {
        this(context, new ImageView(context));
    }

    private StickerImageView(Context context, ImageView image) {
        super(context, image);
        mImage = image;
        // Large sticker bitmaps are shown at most 150 dp on a side, keeping their aspect ratio.
        mImage.setAdjustViewBounds(true);
        mImage.setMaxWidth(convertDpToPixel(150, context));
        mImage.setMaxHeight(convertDpToPixel(150, context));
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImage.setImageBitmap(bitmap);
    }
}
