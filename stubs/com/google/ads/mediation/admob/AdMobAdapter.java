// Stand-in for the Google Mobile Ads SDK class AdMobAdapter (serves no ads).
// Only used as the Class key of AdRequest.Builder.addNetworkExtrasBundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
