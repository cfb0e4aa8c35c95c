// Stand-in for the Google Mobile Ads SDK class MobileAds (serves no ads).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public final class MobileAds {
    /** Ad unit id of the most recent load request of any ad format, so tests can see it. */
    public static volatile String lastRequestedAdUnitId;

    private MobileAds() {
    }

    /** Records a load of adUnitId and answers it with a no-fill error on the main looper. */
    public static void answerNoFill(String adUnitId, Consumer<LoadAdError> onFailed) {
        lastRequestedAdUnitId = adUnitId;
        if (onFailed != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    onFailed.accept(new LoadAdError(3, "No fill.", "com.google.android.gms.ads")));
        }
    }
}
