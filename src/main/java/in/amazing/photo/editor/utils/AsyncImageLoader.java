/*
 * Runs load and save work as Callables on one static single-thread executor that every instance
 * shares. Each result is posted back to the main thread through a Result. Any exception turns into
 * a null result, which save reports as onSaveError and a load passes on as a null bitmap.
 * destory() bumps this instance's generation, so work queued earlier is skipped and its result is
 * not delivered. Loading decodes in two passes to choose a power-of-two sample size; saving writes
 * PNG temps to the cache dir or full-quality JPEGs to the public pictures folder.
 */
package in.amazing.photo.editor.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Loads and saves pictures on a background thread and answers on the main thread.
 */
public class AsyncImageLoader {

    /**
     * Receives null when decoding failed or threw.
     */
    public interface IOnImageloadListener {
        void onImageLoaded(Bitmap result);
    }

    public interface SaveTempProcessListener {
        void onSaveFinished(Uri uri);

        void onSaveError();
    }

    /**
     * deliver runs on the main thread; null means the work threw.
     */
    interface Result<T> {
        void deliver(T result);
    }

    private static final String FOLDER = "PhotoEditor";
    /**
     * Shared by all instances, including the gallery's, so all loads and saves run one at a time
     * in the order they were submitted.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    /**
     * Created lazily inside the synchronized getInstance.
     */
    private static AsyncImageLoader sInstance;
    // Work started before the last destory() carries an older generation and is dropped.
    private final AtomicInteger mGeneration = new AtomicInteger();

    public static synchronized AsyncImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new AsyncImageLoader();
        }
        return sInstance;
    }

    /** A new file in the device's pictures folder, named by time. */
    public static File getCameraSaveFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER);
        // mkdirs does nothing if the folder already exists.
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /** Decodes the picture scaled down to about the screen size; null on failure. */
    public void startLoadImage(Activity activity, final Uri uri, final IOnImageloadListener listener) {
        final ContentResolver resolver = activity.getContentResolver();
        final DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        start(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the dimensions into outWidth and outHeight, without
                // allocating pixels.
                options.inJustDecodeBounds = true;
                decode(resolver, uri, options);
                int target = Math.max(dm.widthPixels, dm.heightPixels);
                int size = Math.max(options.outWidth, options.outHeight);
                options.inSampleSize = 1;
                // Doubles the sample size while the halved longer side still reaches the screen's
                // longer side. Example: a 4000 px photo on a 1920 px screen stops at 2, since
                // 4000/2 = 2000 >= 1920 but 4000/4 = 1000 < 1920, and decodes at about 2000 px.
                while (size / (options.inSampleSize * 2) >= target) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inMutable = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Opens the stream again, because the first pass used up the previous one.
                return decode(resolver, uri, options);
            }
        }, new Result<Bitmap>() {
            @Override
            public void deliver(Bitmap result) {
                listener.onImageLoaded(result);
            }
        });
    }

    /** Saves a temporary copy in the cache dir for another screen. */
    public void startSaveImage(Activity activity, final Bitmap bitmap, SaveTempProcessListener listener) {
        final File dir = activity.getCacheDir();
        save(new Callable<File>() {
            @Override
            public File call() throws Exception {
                // createTempFile picks a unique name in the cache directory.
                return write(bitmap, File.createTempFile("edit", ".png", dir), Bitmap.CompressFormat.PNG);
            }
        }, listener);
    }

    public void startSaveImage(Activity activity, GPUImageView view, SaveTempProcessListener listener) {
        // Renders the filtered bitmap on the calling thread, then queues the save.
        startSaveImage(activity, view.getGPUImage().getBitmapWithFilterApplied(), listener);
    }

    /** Draws the overlay (may be null) over the picture and saves it as a JPEG into the pictures folder. */
    public void startSaveImageToSd(Activity activity, final Bitmap picture, final Bitmap overlay, SaveTempProcessListener listener) {
        final Context context = activity.getApplicationContext();
        save(new Callable<File>() {
            @Override
            public File call() throws Exception {
                // The overlay is drawn on a mutable copy so the caller's picture is left
                // unchanged; it goes at the top-left corner without scaling.
                Bitmap result = picture;
                if (overlay != null) {
                    result = picture.copy(Bitmap.Config.ARGB_8888, true);
                    new Canvas(result).drawBitmap(overlay, 0, 0, null);
                }
                File file = write(result, getCameraSaveFile(), Bitmap.CompressFormat.JPEG);
                // Asks the media scanner to index the new JPEG; no completion callback is given.
                MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
                return file;
            }
        }, listener);
    }

    /** Drops pending work: its results are not delivered. */
    public void destory() {
        // Any job whose captured generation no longer matches is skipped before it runs and is not
        // delivered if it already ran.
        mGeneration.incrementAndGet();
    }

    <T> void start(final Callable<T> work, final Result<T> result) {
        // Captured at submit time, which ties the job to the current generation.
        final int generation = mGeneration.get();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Checked before the work, so a dropped job does no work.
                if (generation != mGeneration.get()) {
                    return;
                }
                T value;
                try {
                    value = work.call();
                } catch (Exception e) {
                    value = null;
                }
                final T done = value;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again, because destory() may be called while the work is
                        // running.
                        if (generation == mGeneration.get()) {
                            result.deliver(done);
                        }
                    }
                });
            }
        });
    }

    private void save(Callable<File> work, final SaveTempProcessListener listener) {
        start(work, new Result<File>() {
            @Override
            public void deliver(File file) {
                // A null file means the write or the work threw.
                if (file != null) {
                    listener.onSaveFinished(Uri.fromFile(file));
                } else {
                    listener.onSaveError();
                }
            }
        });
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws IOException {
        // try-with-resources closes the stream; a failed open throws here and start turns it into
        // null.
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private static File write(Bitmap bitmap, File file, Bitmap.CompressFormat format) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100; PNG compression is lossless and ignores it. A false return is turned
            // into an IOException so the save reports an error.
            if (!bitmap.compress(format, 100, out)) {
                throw new IOException("compress failed");
            }
        }
        return file;
    }
}
