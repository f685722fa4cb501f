package in.amazing.photo.editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Pictures, a device media store, the editor, taps and waiting for background work, shared by the tests. */
final class TestSupport {

    private TestSupport() {
    }

    /** Writes a one-colour PNG of that size and returns its file Uri. */
    static Uri picture(String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Runs the main looper until the condition holds, letting background work finish. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Opens the editor with the picture, as the start screen does, and waits until it shows it. */
    static ActivitySquareEditor openEditor(Uri uri) throws Exception {
        ActivitySquareEditor editor = Robolectric.buildActivity(ActivitySquareEditor.class, new Intent().setData(uri)).setup().get();
        waitUntil(() -> shownPicture(editor) != null);
        return editor;
    }

    /** The bitmap the editor's picture view shows, or null. */
    static Bitmap shownPicture(Activity activity) {
        ImageView view = (ImageView) activity.findViewById(R.id.img_pic);
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /** Taps the item at that position of the list found under root. */
    static void tapItem(View root, int listId, int position) {
        AdapterView<?> list = (AdapterView<?>) root.findViewById(listId);
        list.performItemClick(list.getChildAt(position), position, 0);
    }

    /** Touches the view at x and lets go. */
    static void touch(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /** Registers an empty media store as the device's; tests add their pictures to it. */
    static MediaStoreProvider mediaStore() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** The device's picture store: rows kept in memory, filtered by album and sorted by date added as asked. */
    static class MediaStoreProvider extends ContentProvider {
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /** Adds a picture of the album, newer than those added before; returns its content Uri. */
        Uri add(long albumId, String album, Uri file) {
            ContentValues values = new ContentValues();
            long id = rows.size() + 1;
            values.put("_id", id);
            values.put("bucket_id", albumId);
            values.put("bucket_display_name", album);
            values.put("_display_name", file.getLastPathSegment());
            values.put("_data", file.getPath());
            values.put("date_added", id);
            values.put("datetaken", id * 1000);
            rows.add(values);
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        }

        /** Rows of the album that the selection's argument names (all without one), by date added as the sort order asks. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<ContentValues> found = new ArrayList<>();
            for (ContentValues row : rows) {
                if (selectionArgs == null || row.getAsString("bucket_id").equals(selectionArgs[0])) found.add(row);
            }
            if (sortOrder != null && sortOrder.startsWith("date_added")) {
                final int direction = sortOrder.endsWith("DESC") ? -1 : 1;
                found.sort((a, b) -> direction * Long.compare(a.getAsLong("date_added"), b.getAsLong("date_added")));
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : found) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            for (ContentValues row : rows) {
                if (row.getAsLong("_id") == ContentUris.parseId(uri)) {
                    return ParcelFileDescriptor.open(new File(row.getAsString("_data")), ParcelFileDescriptor.MODE_READ_ONLY);
                }
            }
            throw new FileNotFoundException(uri.toString());
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
