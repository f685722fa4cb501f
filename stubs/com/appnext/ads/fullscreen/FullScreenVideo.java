package com.appnext.ads.fullscreen;

import android.content.Context;

/**
 * Stand-in for the Appnext full-screen video ad, written from this project's callers. There is no
 * network: loadAd makes the ad ready and showAd shows nothing and uses it up.
 */
public class FullScreenVideo {

    private boolean loaded;

    public FullScreenVideo(Context context, String placementId) {
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void showAd() {
        loaded = false;
    }
}
