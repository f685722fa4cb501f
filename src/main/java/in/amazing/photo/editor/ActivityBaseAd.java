/*
 * Preloads and shows full-screen ads from two SDKs, rotating among them with a process-wide
 * counter. onPostCreate preloads the ad for the current slot. startShowAd shows that ad when it is
 * ready, then advances the counter, records the time and preloads the next slot. Subclasses reach
 * startShowAd directly, through maybeshowAd on every eighth call, or through shouldshowAd.
 * shouldshowAd runs after any activity result that onResult does not claim, and only if more than
 * two minutes have passed since the last ad. All counters are static, so the rotation and the
 * timer carry across screens.
 */
package in.amazing.photo.editor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.appnext.ads.fullscreen.FullScreenVideo;
import com.appnext.ads.interstitial.Interstitial;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.Random;

public abstract class ActivityBaseAd extends Activity {

    private StartAppAd mStartAppAd;
    public static final String _APPNEXT_PLACEMENT_ID = "YOUR_APPNEXT_PLACEMENT_ID";
    /**
     * -1 means the StartApp SDK has not been initialized yet. onCreate initializes it once per
     * process and sets this to 0; after that the value only grows as ads are shown.
     */
    private static int _adIndex = -1;
    /**
     * Below API 17 every index has remainder 0 modulo 1, so only StartApp ads are used.
     */
    private static int max_adIndex = 1;
    /**
     * This starts at 0, so the first shouldshowAd call always passes the two-minute check.
     */
    private static long lastAdTime = 0;
    private static int skipIndex = 0;

    static {

        if (Build.VERSION.SDK_INT >= 17)
            max_adIndex = 3;
    }

    private Interstitial mInterstitial;

    private FullScreenVideo mFullScreenVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (_adIndex == -1) {
            StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
            _adIndex = 0;
        }
        StartAppAd.disableSplash();
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A subclass returns true from onResult to claim a result and skip the ad. Making
        // onActivityResult final stops subclasses from getting around this.
        if (!onResult(requestCode, resultCode, data))
            shouldshowAd();
    }

    protected boolean onResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (thisActivity() != null)
            loadNextAd();
    }

    private void loadNextAd() {
        // With a modulus of 3, remainder 0 preloads a StartAppAd, remainder 1 a FullScreenVideo and
        // remainder 2 an Interstitial.
        if (_adIndex % max_adIndex == 0 || Build.VERSION.SDK_INT < 14) {
            mStartAppAd = new StartAppAd(thisActivity());
            // nextInt(3) returns 1 about one time in three, and in that case a rewarded video is
            // loaded instead of the default ad.
            if (Build.VERSION.SDK_INT >= 16 && new Random().nextInt(3) == 1)
                mStartAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
            else
                mStartAppAd.loadAd();
        }

        // Below API 14 only the StartApp branch above runs, whatever the remainder is.
        if (Build.VERSION.SDK_INT >= 14) {
            if (_adIndex % max_adIndex == 2) {
                mInterstitial = new Interstitial(thisActivity(), _APPNEXT_PLACEMENT_ID);
                mInterstitial.loadAd();
            } else if (_adIndex % max_adIndex == 1) {
                mFullScreenVideo = new FullScreenVideo(thisActivity(), _APPNEXT_PLACEMENT_ID);
                mFullScreenVideo.loadAd();
            }
        }
    }

    public final void maybeshowAd() {
        skipIndex++;
        // Calls one through seven return early. The eighth call tries to show an ad and resets the
        // count, even if no ad was ready.
        if (skipIndex > 7) {
            skipIndex = 0;
            startShowAd();
        }
    }

    public final void shouldshowAd() {
        // 1000 * 60 * 2 is 120000 ms, and the gap must be strictly longer than that.
        if ((System.currentTimeMillis() - lastAdTime) > 1000 * 60 * 2)
            startShowAd();
    }

    public final void startShowAd() {
        if (thisActivity() != null) {
            boolean addShowed = false;
            if (_adIndex % max_adIndex == 0)
                addShowed = startapp();

            if (Build.VERSION.SDK_INT >= 14) {
                if (_adIndex % max_adIndex == 1)
                    addShowed = fullscreenvideo();

                // If the slot's own ad was not shown, a loaded interstitial is tried instead. Only
                // this instance's field is checked.
                if (!addShowed)
                    addShowed = interstitial();
            }

            // The counter advances only when an ad was shown. Otherwise the same slot is tried
            // again on the next call, and nothing new is loaded.
            if (addShowed) {
                _adIndex++;
                lastAdTime = System.currentTimeMillis();
                loadNextAd();
            }
        }
    }

    protected abstract Activity thisActivity();

    private boolean fullscreenvideo() {
        boolean addShowed = false;
        if (mFullScreenVideo != null && mFullScreenVideo.isAdLoaded()) {
            mFullScreenVideo.showAd();
            mFullScreenVideo.loadAd();
            addShowed = true;
        }
        return addShowed;
    }

    private boolean interstitial() {
        boolean addShowed = false;
        if (mInterstitial != null && mInterstitial.isAdLoaded()) {
            mInterstitial.showAd();
            addShowed = true;
        }
        return addShowed;
    }

    private boolean startapp() {
        boolean addShowed = false;
        if (mStartAppAd != null && mStartAppAd.isReady())
            addShowed = mStartAppAd.showAd();
        return addShowed;
    }

    protected void startShareApp() {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Try This Amazing " + getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey Check out this awesome " + getString(R.string.app_name) + " app ,New Photo Editor with huge collections of stickers \n" + "Now available on Google play store,You can also download it from " +
                    "\"https://play.google.com/store/apps/details?id=" + this.getPackageName() + "\"");
            // Request code 200 sends the chooser's result back through onActivityResult, so coming
            // back from a share can lead to shouldshowAd.
            startActivityForResult(Intent.createChooser(sendIntent, "Share via"), 200);

        } catch (Exception e) {
        }

    }

    protected void startRateApp() {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName()));
            startActivity(i);

        } catch (Exception e) {
            // This runs when opening the market: link throws, and the web store page is opened
            // instead.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName()));
            startActivity(i);
        }
    }
}
