/*
 * Shows the image whose Uri comes in the launching intent in a GPU-rendered view, and lets an
 * AdjustBar in the bottom frame work on it. The bar's apply callback and the apply menu item do
 * the same thing: they save what the view renders through AsyncImageLoader, then finish with
 * RESULT_OK and the saved Uri in the result intent. Hiding the bar finishes with RESULT_CANCELED.
 * The home item finishes without setting a result.
 */
package in.amazing.photo.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import in.amazing.photo.editor.editorbar.AdjustBar;
import in.amazing.photo.editor.editorbar.BaseEditorBar;
import in.amazing.photo.editor.utils.AsyncImageLoader;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class ActivityAdjust extends ToolBarAcitivity {

    private AdjustBar mAdjustBar;
    private GPUImageView mGPUImageView;

    @Override
    protected Activity thisActivity() {
        return this;
    }

    @Override
    protected int getMenuId() {
        return R.menu.editor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_slide_in, R.anim.start_slide_out);
        setContentView(R.layout.activity_adjust);
        setDisplayHomeAsUpEnabled(true);
        Uri uri = getIntent().getData();
        mGPUImageView = (GPUImageView) findViewById(R.id.gpuimage);
        // CENTER_INSIDE scales the whole image to fit inside the view, so no part of the preview
        // is cut off.
        mGPUImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        mGPUImageView.setImage(uri);
        int color = 0xFFCECECE;
        // The colour is split into its channels because this call takes red, green and blue
        // separately. For 0xFFCECECE each of the three channels is 0xCE, which is 206.
        mGPUImageView.setBackgroundColor(Color.red(color), Color.green(color), Color.blue(color));

        // This anonymous listener is the bar's only way back into this activity. The bar is also
        // given the same GPUImageView that the save later reads from.
        mAdjustBar = new AdjustBar(new BaseEditorBar.IOnHiddenListener() {
            @Override
            public Activity getActivity() {
                return ActivityAdjust.this;
            }

            @Override
            public void onHidden() {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onApplyDone(boolean hasFilter) {
                // hasFilter is not checked, so the view's current rendering is saved either way.
                // finish runs only from onSaveFinished, so the screen stays open until the save
                // reports back.
                AsyncImageLoader.getInstance().startSaveImage(ActivityAdjust.this, mGPUImageView, new AsyncImageLoader.SaveTempProcessListener() {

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
        }, (FrameLayout) findViewById(R.id.bottom_bar_adjust), mGPUImageView);
        mAdjustBar.enableStick();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.editor, menu);
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish so that the exit slide replaces the default closing
        // animation. Every finish path here goes through this override, including the save
        // callbacks.
        overridePendingTransition(R.anim.exit_slide_out, R.anim.exit_slide_in);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean hasHandled = true;
        if (item.getItemId() == android.R.id.home) {
            // Finishing here sets no result, so the caller sees the default RESULT_CANCELED.
            finish();
        } else if (item.getItemId() == R.id.action_apply) {
            AsyncImageLoader.getInstance().startSaveImage(this, mGPUImageView, new AsyncImageLoader.SaveTempProcessListener() {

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
        } else {
            // Any item other than home or apply goes to the superclass, and its answer is
            // returned.
            hasHandled = super.onOptionsItemSelected(item);
        }
        return hasHandled;
    }
}
