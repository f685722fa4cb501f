/*
 * Queries the MediaStore's external images, newest first, through its own AsyncImageLoader, which
 * runs the query on the background executor and delivers the result on the main thread. Without a
 * bucket filter the rows are reduced to one per bucket, which forms the album list. With an album
 * id they are that album's photos. The listener gets updateLoading(true) right away, then the list
 * followed by updateLoading(false), unless destroy() was called in between.
 */
package in.amazing.photo.editor.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Lists the device's picture albums, or the photos of one album, newest first, off the main
 * thread.
 */
public class AsyncGalleryLoader {

    /**
     * updateLoading(true) runs on the caller's thread; onLoadGallery and updateLoading(false) run
     * on the main thread.
     */
    public interface ILoadItemListener {
        void onLoadGallery(List<PhotoItem> items);

        void updateLoading(boolean show);
    }

    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * query reads columns by position, so this order matters: 0 id, 1 bucket id, 2 bucket name, 3
     * file name.
     */
    private static final String[] PROJECTION = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DISPLAY_NAME};
    // Its own task runner, so destroy() cancels only the gallery's work.
    private static final AsyncImageLoader sTasks = new AsyncImageLoader();

    /** One item per album, its newest photo as cover. */
    public static void initLoadAlbumAsync(Activity activity, ILoadItemListener listener) {
        load(activity, null, null, listener);
    }

    public static void initLoadGalleryAsync(Activity activity, long albumId, ILoadItemListener listener) {
        load(activity, MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{String.valueOf(albumId)}, listener);
    }

    public static void destroy() {
        sTasks.destory();
    }

    private static void load(Activity activity, final String selection, final String[] args, final ILoadItemListener listener) {
        final ContentResolver resolver = activity.getContentResolver();
        // Shown before the work is queued; if destroy() drops the result, the matching
        // updateLoading(false) is never sent.
        listener.updateLoading(true);
        sTasks.start(new Callable<List<PhotoItem>>() {
            @Override
            public List<PhotoItem> call() {
                return query(resolver, selection, args);
            }
        }, new AsyncImageLoader.Result<List<PhotoItem>>() {
            @Override
            public void deliver(List<PhotoItem> items) {
                // start turns any exception from query into null, which is delivered here as an
                // empty list.
                listener.onLoadGallery(items != null ? items : new ArrayList<PhotoItem>());
                listener.updateLoading(false);
            }
        });
    }

    /** Without a selection the newest photo of each bucket stands for its album. */
    private static List<PhotoItem> query(ContentResolver resolver, String selection, String[] args) {
        boolean albums = selection == null;
        List<PhotoItem> items = new ArrayList<>();
        Set<Long> buckets = new HashSet<>();
        // Newest first, so the first row seen for a bucket is its newest photo.
        Cursor cursor = resolver.query(IMAGES, PROJECTION, selection, args, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                long bucket = cursor.getLong(1);
                // In album mode, Set.add returns false for a bucket already seen. Example: rows
                // from buckets 7, 7, 9 give two albums, 7 and 9.
                if (!albums || buckets.add(bucket)) {
                    items.add(new PhotoItem(bucket, ContentUris.withAppendedId(IMAGES, cursor.getLong(0)),
                            cursor.getString(albums ? 2 : 3)));
                }
            }
        } finally {
            // Runs even if reading throws, so the cursor is always closed.
            cursor.close();
        }
        return items;
    }
}
