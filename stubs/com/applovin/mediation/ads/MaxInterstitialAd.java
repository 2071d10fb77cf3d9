// Stand-in for the AppLovin MAX SDK 12.x (served as an AAR only, and not in 12.x): the interstitial ad. It is ready once loaded, and showAd reports it displayed and hidden at
// once; while displayFails is set, it reports a failed display instead.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxInterstitialAd {
    private MaxAdListener listener;
    private boolean ready;
    public static boolean displayFails;

    public MaxInterstitialAd(String adUnitId, Context context) {
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ready = true;
        // The ad passed is null here; the SDK passes a MaxAd.
        listener.onAdLoaded(null);
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
        if (displayFails) {
            listener.onAdDisplayFailed(null, null);
            return;
        }
        listener.onAdDisplayed(null);
        listener.onAdHidden(null);
    }
}
