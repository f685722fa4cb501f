package com.appnext.banners;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Appnext banner view, written from this project's callers. It keeps its
 * settings but stays empty, since there is no network to load a banner from.
 */
public class BannerView extends FrameLayout {

    private BannerSize bannerSize;
    private String placementId;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerSize(BannerSize bannerSize) {
        this.bannerSize = bannerSize;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void loadAd(BannerAdRequest request) {
    }
}
