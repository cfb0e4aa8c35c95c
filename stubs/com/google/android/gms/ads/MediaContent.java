// Stand-in for the Google Mobile Ads SDK interface MediaContent (serves no ads).
package com.google.android.gms.ads;

public interface MediaContent {
    VideoController getVideoController();
}
