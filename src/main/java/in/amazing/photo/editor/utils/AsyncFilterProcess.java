package in.amazing.photo.editor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Filters a bitmap on a background thread and hands the new bitmap to the listener on the main
 * thread. The source bitmap is left as it is.
 */
public class AsyncFilterProcess {

    public static void executeAsyncFilter(final Context context, final Bitmap bitmap,
                                          final GPUImageFilter filter, final OnPostFilteredListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                GPUImage gpuImage = new GPUImage(context);
                gpuImage.setFilter(filter);
                final Bitmap result = gpuImage.getBitmapWithFilterApplied(bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.postFiltered(result);
                    }
                });
            }
        }).start();
    }
}
