// Stand-in for Google Mobile Ads (play-services-ads, served as an AAR only): told what an ad paid.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
