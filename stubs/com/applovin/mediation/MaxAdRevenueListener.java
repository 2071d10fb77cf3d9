// Stand-in for the AppLovin MAX SDK 12.x (served as an AAR only, and not in 12.x): told what an ad paid (the stand-in ads pay nothing).
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
