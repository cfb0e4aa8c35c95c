// Stand-in for the Google Mobile Ads SDK class AdView (serves no ads).
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
