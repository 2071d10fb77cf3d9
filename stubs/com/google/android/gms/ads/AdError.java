// Stand-in for Google Mobile Ads (play-services-ads, served as an AAR only): why an ad failed (no stand-in ad fails).
package com.google.android.gms.ads;

public class AdError {
    public String getMessage() {
        return "";
    }
}
