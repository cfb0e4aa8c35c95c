// Stand-in for the Google Mobile Ads SDK class AdListener (serves no ads).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
