// Stand-in for Google Mobile Ads (play-services-ads, served as an AAR only): told when a full-screen ad shows, fails or is dismissed.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
