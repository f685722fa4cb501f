/*
 * Inflates an ad layout into this frame and, when that layout holds a BannerView under the
 * expected id, sets its size and placement once at construction; loadNextAd later looks up the
 * same view to request ads.
 */
package in.amazing.photo.editor.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;

import in.amazing.photo.editor.R;

public class AppNextBanner extends FrameLayout {

    @SuppressLint("NewApi")
    public AppNextBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors end here, so the banner is configured however the view is
        // created.
        init();
    }

    public AppNextBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppNextBanner(Context context) {
        super(context);
        init();
    }

    public void loadNextAd() {
        View banner = findViewById(R.id.ad_banner);
        // The instanceof test alone already rejects null; a missing or differently typed view
        // makes this method do nothing.
        if (null != banner && banner instanceof BannerView) {
            BannerView bannerView = (BannerView) banner;
            BannerAdRequest bannerAdRequest = new BannerAdRequest();
            bannerView.loadAd(bannerAdRequest);
        }
    }

    private void init() {
        // Passing this as root attaches the inflated views as children, which lets the
        // findViewById below find the banner.
        inflate(getContext(), R.layout.layout_ad, this);
        View banner = findViewById(R.id.ad_banner);
        if (null != banner && banner instanceof BannerView) {
            BannerView bannerView = (BannerView) banner;
            bannerView.setBannerSize(BannerSize.BANNER);// Set the size of the banner here
            bannerView.setPlacementId("YOUR_APPNEXT_PLACEMENT_ID");
        }
    }
}
