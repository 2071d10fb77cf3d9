// Stand-in for the AppLovin MAX SDK 12.x (served as an AAR only, and not in 12.x): told what a banner does.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
