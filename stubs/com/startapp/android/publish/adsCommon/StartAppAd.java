package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the StartApp full-screen ad, written from this project's callers. There is no
 * network: loadAd makes the ad ready and showAd shows nothing and uses it up.
 */
public class StartAppAd {

    public enum AdMode {
        AUTOMATIC, REWARDED_VIDEO
    }

    private boolean ready;

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public void loadAd() {
        loadAd(AdMode.AUTOMATIC);
    }

    public void loadAd(AdMode mode) {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd() {
        boolean shown = ready;
        ready = false;
        return shown;
    }
}
