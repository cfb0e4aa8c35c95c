// Stand-in for the Google Mobile Ads SDK class AdManagerInterstitialAd (serves no ads).
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;

public abstract class AdManagerInterstitialAd {
    /** Records the ad unit id and answers no fill on the main looper; no ad is ever loaded. */
    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
            AdManagerInterstitialAdLoadCallback callback) {
        MobileAds.answerNoFill(adUnitId, callback == null ? null : callback::onAdFailedToLoad);
    }

    public abstract FullScreenContentCallback getFullScreenContentCallback();

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
