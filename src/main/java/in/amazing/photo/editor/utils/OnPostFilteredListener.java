/*
 * Receives the filtered bitmap; AsyncFilterProcess calls it on the main thread.
 */
package in.amazing.photo.editor.utils;

import android.graphics.Bitmap;

public interface OnPostFilteredListener {

    void postFiltered(Bitmap result);
}
