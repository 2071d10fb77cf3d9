// Stand-in for the AppLovin MAX SDK 12.x (served as an AAR only, and not in 12.x): a shown ad.
package com.applovin.mediation;

public interface MaxAd {
    double getRevenue();

    String getNetworkName();

    MaxAdFormat getFormat();

    String getAdUnitId();
}
