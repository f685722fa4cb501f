package android.support.v8.renderscript;

import android.graphics.Bitmap;

/**
 * Stand-in for the support RenderScript allocation: a small working replacement written from this
 * project's callers. It is backed by the bitmap it was created from.
 */
public class Allocation {
    final Bitmap mBitmap;

    private Allocation(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        return new Allocation(bitmap);
    }

    public Element getElement() {
        return new Element();
    }

    /** Copies the pixels into bitmap, which must have the same size. */
    public void copyTo(Bitmap bitmap) {
        int w = mBitmap.getWidth(), h = mBitmap.getHeight();
        int[] pixels = new int[w * h];
        mBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
