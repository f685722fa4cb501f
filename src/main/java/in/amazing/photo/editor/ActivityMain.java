/*
 * Home screen that starts an edit from either a gallery picker or a camera shot. It also offers
 * sharing, rating and a tap-to-show ad. Both picking paths come back through onResult, which opens
 * ActivitySquareEditor with the chosen image's Uri. Results that onResult does not handle fall
 * back to the inherited ad check.
 */
package in.amazing.photo.editor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import in.amazing.photo.editor.utils.AsyncImageLoader;
import in.amazing.photo.editor.views.AppNextBanner;

import java.io.File;

public class ActivityMain extends ActivityBaseAd {

    private File mCameraFileName;

    @Override
    protected Activity thisActivity() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A camera result that arrives after the activity is recreated still finds its target
            // file, because it is restored here.
            mCameraFileName = (File) savedInstanceState.getSerializable("camera_file");
        }

        setContentView(R.layout.activity_main);
        findViewById(R.id.button_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's result data is expected to carry the image Uri, which onResult
                // reads under REQUEST_EDITOR.
                startActivityForResult(new Intent(ActivityMain.this, ActivityPickGallery.class), REQUEST_EDITOR);
            }
        });
        findViewById(R.id.button_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCamera();
            }
        });

        findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startShareApp();
            }
        });

        findViewById(R.id.button_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRateApp();
            }
        });

        findViewById(R.id.frame_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap shows the ad for the current rotation slot at once, with no two-minute or
                // eighth-call limit.
                startShowAd();
            }
        });

        AppNextBanner adView = (AppNextBanner) findViewById(R.id.adview);
        // The banner view loads its own ad here, apart from the full-screen rotation.
        adView.loadNextAd();
    }

    private static int REQUEST_EDITOR = 1;
    private static int REQUEST_CAMERA = 2;

    private void onCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The target file is kept in a field, and in the saved state, so onResult can find the
            // photo. The camera writes to EXTRA_OUTPUT and returns no Uri in data.
            mCameraFileName = AsyncImageLoader.getCameraSaveFile();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFileName));
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("camera_file", mCameraFileName);
    }

    @Override
    protected boolean onResult(int requestCode, int resultCode, Intent data) {
        boolean hasHandled = true;
        if (requestCode == REQUEST_EDITOR && resultCode == RESULT_OK) {
            // Returning true for a handled result means no ad comes up on the way to the editor.
            startActivity(new Intent(this, ActivitySquareEditor.class).setData(data.getData()));
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && mCameraFileName != null && mCameraFileName.exists()) {
            startActivity(new Intent(this, ActivitySquareEditor.class).setData(Uri.fromFile(mCameraFileName)));
        } else {
            // Returning false lets the base class run shouldshowAd. So a cancelled pick or capture
            // can show an ad if more than two minutes have passed.
            hasHandled = false;
        }
        return hasHandled;
    }
}
