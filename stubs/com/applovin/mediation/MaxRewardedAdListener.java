// Stand-in for the AppLovin MAX SDK 12.x (served as an AAR only, and not in 12.x): told what a rewarded ad does.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);

    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);
}
