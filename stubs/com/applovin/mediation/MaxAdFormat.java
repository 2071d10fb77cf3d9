// Stand-in for the AppLovin MAX SDK 12.x (served as an AAR only, and not in 12.x): an ad format.
package com.applovin.mediation;

public class MaxAdFormat {
    public String getDisplayName() {
        // Always empty here; the SDK names the format.
        return "";
    }
}
