// Stand-in for Google Mobile Ads (play-services-ads, served as an AAR only): the value paid for an ad (the stand-in ads pay none).
package com.google.android.gms.ads;

public final class AdValue {
    public long getValueMicros() {
        return 0;
    }

    public String getCurrencyCode() {
        return "USD";
    }
}
