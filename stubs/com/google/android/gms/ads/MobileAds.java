// Stand-in for the Google Mobile Ads SDK class MobileAds (serves no ads).
package com.google.android.gms.ads;

public final class MobileAds {
    /** Ad unit id of the most recent load request of any ad format, so tests can see it. */
    public static volatile String lastRequestedAdUnitId;

    private MobileAds() {
    }
}
