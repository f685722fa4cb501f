/*
 * Displays the saved image whose Uri comes in the launching intent, and offers ways to pass it on.
 * It can send the image to either of two fixed apps when they are installed, open a general share
 * chooser, or open a set-as chooser. AsyncImageLoader loads the image and puts it in the ImageView
 * once it arrives. Each visit counts toward the inherited every-eighth-call ad, and the menu acts
 * only on the rate item.
 */
package in.amazing.photo.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import in.amazing.photo.editor.utils.AsyncImageLoader;

public class ActivityFinalImageSave extends ToolBarAcitivity {

    @Override
    protected Activity thisActivity() {
        return this;
    }

    /**
     * This is read once in onCreate and reused by every button, so each action works on the same
     * image the screen shows.
     */
    private Uri resultUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagesave_final);
        setDisplayHomeAsUpEnabled(true);
        resultUri = getIntent().getData();
        final ImageView image = (ImageView) findViewById(R.id.saved_image);
        AsyncImageLoader.getInstance().startLoadImage(this, resultUri, new AsyncImageLoader.IOnImageloadListener() {

            @Override
            public void onImageLoaded(Bitmap result) {
                image.setImageBitmap(result);
            }
        });

        findViewById(R.id.btnInstagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking first means a missing app gives a toast instead of a failed start. The
                // WhatsApp button below uses the same check-then-send pattern.
                if (isAppInstalled(ActivityFinalImageSave.this, "com.instagram.android")) {
                    sendPhotoVia(resultUri, "com.instagram.android");

                } else {
                    showMessage("Instagram");
                }
            }
        });
        findViewById(R.id.btnWhatsApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAppInstalled(ActivityFinalImageSave.this, "com.whatsapp")) {
                    sendPhotoVia(resultUri, "com.whatsapp");
                } else {
                    showMessage("WhatsApp");
                }
            }
        });
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null package makes sendPhotoVia show a chooser instead of sending to one app.
                sendPhotoVia(resultUri, null);
            }
        });

        findViewById(R.id.btnSetWallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAs(resultUri);
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Each visit counts toward the eight-call threshold in maybeshowAd. It follows the ad
        // preloaded in super.onPostCreate, so the eighth visit has one to show.
        maybeshowAd();
    }

    private final String message_not_installed = "%s App not installed in your device";

    /**
     * To show Message whenever app is not installed in users phone and they
     * want to share via that application.
     */
    public void showMessage(String appname) {
        // The app name replaces the %s at the start of the message.
        Toast.makeText(this, String.format(message_not_installed, appname), Toast.LENGTH_LONG).show();

    }

    @Override
    protected int getMenuId() {
        return R.menu.save;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This returns true for any item, so no item reaches the superclass. Only the rate item
        // does anything.
        if (item.getItemId() == R.id.action_rate) {
            startRateApp();
        }
        return true;
    }

    private void setAs(Uri fullPhotoUri) {
        try {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(fullPhotoUri, "image/*");
            // The type is also added as a plain extra, next to setDataAndType, for receivers that
            // read that key.
            intent.putExtra("mimeType", "image/*");
            startActivity(Intent.createChooser(intent, "Set as..."));
        } catch (Exception e) {
            // Any failure to start the chooser is printed, and the screen stays as it is.
            e.printStackTrace();
        }
    }

    private void sendPhotoVia(Uri imageFileName, String pName) {

        try {
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.setType("image/*");
            // The store text goes along with the image stream as EXTRA_TEXT.
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Created by \"" + getString(R.string.app_name) + "\" \nhttp://play.google.com/store/apps/details?id=" + getPackageName());
            emailIntent.putExtra(Intent.EXTRA_STREAM, imageFileName);

            if (pName != null) {
                // With a package set, the intent goes straight to that app with request code 12,
                // without a chooser. The catch below prints any failure to start it.
                emailIntent.setPackage(pName);
                startActivityForResult(emailIntent, 12);
            } else {
                startActivityForResult(Intent.createChooser(emailIntent, "Share via"), 200);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isAppInstalled(Context cx, String uri) {
        PackageManager pm = cx.getPackageManager();
        boolean installed = false;
        try {
            // For a package that is not installed, getPackageInfo throws NameNotFoundException,
            // and that is what makes the result false. GET_META_DATA only adds metadata to the
            // returned info, which is not used.
            pm.getPackageInfo(uri, PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
}
