// Stand-in for the AppLovin MAX SDK 12.x (served as an AAR only, and not in 12.x): the rewarded ad. It is ready once loaded, and showAd reports it displayed, watched to the
// reward and hidden at once; while closedBeforeReward is set, displayed and hidden only, as when the user closes it early.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    private MaxRewardedAdListener listener;
    private boolean ready;
    public static boolean closedBeforeReward;

    public static MaxRewardedAd getInstance(String adUnitId, Context context) {
        // A new ad on each call; the SDK keeps one per ad unit.
        return new MaxRewardedAd();
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ready = true;
        listener.onAdLoaded(null);
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
        listener.onAdDisplayed(null);
        listener.onRewardedVideoStarted(null);
        if (!closedBeforeReward) {
            listener.onRewardedVideoCompleted(null);
            listener.onUserRewarded(null, null);
        }
        listener.onAdHidden(null);
    }
}
