// Stand-in for Google Mobile Ads (play-services-ads, served as an AAR only): told when an ad loads or fails to load.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
