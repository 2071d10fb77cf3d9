// Stand-in for the AppLovin MAX SDK 12.x (served as an AAR only, and not in 12.x): why an ad failed.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
