package in.amazing.photo.editor.utils;

import android.net.Uri;

/**
 * An album or a photo of the picker: the album's bucket id, the content Uri of the photo (or of
 * the album's cover) and the display name.
 */
public class PhotoItem {
    private final long mId;
    private final Uri mPath;
    private final String mFileName;

    public PhotoItem(long id, Uri path, String fileName) {
        mId = id;
        mPath = path;
        mFileName = fileName;
    }

    public long getId() {
        return mId;
    }

    public Uri getPath() {
        return mPath;
    }

    public String getFileName() {
        return mFileName;
    }
}
