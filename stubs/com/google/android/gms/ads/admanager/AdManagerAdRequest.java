// Stand-in for the Google Mobile Ads SDK class AdManagerAdRequest (serves no ads).
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

public final class AdManagerAdRequest extends AdRequest {
    private AdManagerAdRequest() {
    }

    /** Inherited builder methods return AdRequest.Builder, whose build() still yields an AdManagerAdRequest. */
    public static final class Builder extends AdRequest.Builder {
        public Builder() {
        }

        @Override
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
