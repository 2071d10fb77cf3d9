// Stand-in for Google Mobile Ads (play-services-ads, served as an AAR only): an ad request.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
