// Stand-in for Google Mobile Ads (play-services-ads, served as an AAR only): why an ad failed to load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
