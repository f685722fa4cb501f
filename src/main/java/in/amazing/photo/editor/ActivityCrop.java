/*
 * Lets the user crop the image whose Uri comes in the launching intent, and returns the cropped
 * copy to the caller. In onCreate a CropBar is built with this activity as its listener, plus the
 * bottom frame, the crop view and that Uri. The apply menu item asks the crop view for the cropped
 * bitmap. cropCallback then saves the bitmap through AsyncImageLoader and finishes with RESULT_OK
 * and the saved Uri in the result intent.
 */
package in.amazing.photo.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import in.amazing.photo.editor.cropper.CropImageView;
import in.amazing.photo.editor.editorbar.BaseEditorBar;
import in.amazing.photo.editor.editorbar.CropBar;
import in.amazing.photo.editor.utils.AsyncImageLoader;

public class ActivityCrop extends ToolBarAcitivity implements BaseEditorBar.IOnHiddenListener {

    private CropImageView mCropImageView;
    /**
     * The callback is kept in a field so that every apply press passes the same object. The
     * activity finishes only from onSaveFinished, so it stays open until the save completes.
     */
    private CropImageView.CropCallback cropCallback = new CropImageView.CropCallback() {

        @Override
        public void onSuccess(Bitmap cropped) {
            AsyncImageLoader.getInstance().startSaveImage(ActivityCrop.this, cropped, new AsyncImageLoader.SaveTempProcessListener() {

                @Override
                public void onSaveFinished(Uri uri) {
                    Intent result = new Intent();
                    result.setData(uri);
                    setResult(RESULT_OK, result);
                    finish();
                }

                @Override
                public void onSaveError() {

                }
            });
        }

        @Override
        public void onError() {
        }
    };

    @Override
    protected Activity thisActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_slide_in, R.anim.start_slide_out);
        setContentView(R.layout.activity_crop);
        setDisplayHomeAsUpEnabled(true);
        mCropImageView = (CropImageView) findViewById(R.id.crop_imageview);
        FrameLayout fram = (FrameLayout) findViewById(R.id.bottom_bar_crop);
        // The bar is not stored. Its callbacks reach this activity through the listener methods at
        // the bottom of the class.
        new CropBar(this, fram, mCropImageView, getIntent().getData());
    }

    @Override
    protected int getMenuId() {
        return R.menu.editor;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.editor, menu);
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.exit_slide_out, R.anim.exit_slide_in);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean hasHandled = true;
        if (item.getItemId() == android.R.id.home) {
            // Finishing here sets no result, so the caller receives the default RESULT_CANCELED.
            finish();
        } else if (item.getItemId() == R.id.action_apply) {
            // Only the callback is supplied; the other two arguments are passed as null.
            mCropImageView.startCrop(null, cropCallback, null);
        } else {
            hasHandled = super.onOptionsItemSelected(item);
        }
        return hasHandled;
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onApplyDone(boolean hasFilter) {
    }

    /**
     * Gives the bar its host activity through the listener interface.
     */
    @Override
    public Activity getActivity() {
        return this;
    }
}
