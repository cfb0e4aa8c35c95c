// Stand-in for the Google Mobile Ads SDK class BaseAdView, the base of the banner views (serves no ads).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;

    protected BaseAdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Records the ad unit id; the view stays empty. */
    public void loadAd(AdRequest request) {
        MobileAds.lastRequestedAdUnitId = adUnitId;
    }
}
