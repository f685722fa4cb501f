package com.appnext.ads.interstitial;

import android.content.Context;

/**
 * Stand-in for the Appnext interstitial ad, written from this project's callers. There is no
 * network: loadAd makes the ad ready and showAd shows nothing and uses it up.
 */
public class Interstitial {

    private boolean loaded;

    public Interstitial(Context context, String placementId) {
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
