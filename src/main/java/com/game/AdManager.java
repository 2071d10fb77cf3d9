/*
 * Forwards ad requests and lifecycle calls to one AdNetwork, which init creates, and adds timing
 * rules on top. onPause stores the pause time, and openAppAd uses it to require a minimum time in
 * the background. showFullscreenIfDue spaces fullscreen ads by an interval read through
 * AdCallbacks.getRemoteInt, with a local default. Most methods do nothing or return false before
 * init, but the two show methods need init to have run.
 */
package com.game;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

import app.platform.AdCallbacks;
import app.platform.AdCompletion;

public class AdManager {
    Activity activity;
    FrameLayout adContainer;
    AdNetwork adNetwork = null;
    AdSize bannerSize = null;
    AdCallbacks adSettings;
    /**
     * lastPauseTime starts at 0, so until onPause runs, the background time in openAppAd is the
     * whole clock value and far exceeds the default threshold.
     */
    long lastFullscreenTime = 0, lastRewardedVideoTime = 0, lastPauseTime;

    /**
     * This must run before the other methods, because it is the only place adNetwork is set; the
     * banner flag passed to the network is fixed at true.
     */
    public void init(Activity act, AdCallbacks ad, FrameLayout fl) {
        Log.i("ZenAds", "InitAd");
        activity = act;
        adSettings = ad;
        adContainer = fl;
        adNetwork = new MaxAdManager();
        adNetwork.initAd(act, ad, fl, true);
    }

    public boolean isFullscreenReady() {
        if (adNetwork == null) return false;
        return adNetwork.isFullscreenReady();
    }

    public boolean isRewardedVideoReady() {
        if (adNetwork == null) return false;
        return adNetwork.isRewardedVideoReady();
    }

    public void setBannerVisible(boolean b) {
        if (adNetwork != null) adNetwork.setBannerVisible(b);
    }

    public boolean isAppOpenAdReady() {
        if (adNetwork != null) return adNetwork.isAppOpenAdReady();
        return false;
    }

    public void onActivityStarted(Activity activity) {
        if (adNetwork != null) adNetwork.onActivityStarted(activity);
    }

    public void onPause() {
        lastPauseTime = System.currentTimeMillis();
        if (adNetwork != null) adNetwork.onPause();
    }

    public void onResume() {
        if (adNetwork != null) adNetwork.onResume();
    }

    public void setAdListener(AdCallbacks.RevenueListener adListener) {
        if (adNetwork != null) adNetwork.setAdListener(adListener);
    }

    public void openAppAd(Activity activity) {
        if (adNetwork != null) {
            // Time since the last onPause. With the default of 10000, a resume after 4 s shows
            // nothing and a resume after 12 s requests the app-open ad.
            float backgroundTime = System.currentTimeMillis() - lastPauseTime;
            if (backgroundTime >= adSettings.getRemoteInt("lastOpenAppTime", 10000))
                adNetwork.openAppAd(activity);
        }
    }

    public void destroyAd() {
        if (adNetwork != null) adNetwork.destroyAd();
    }

    public void runAfterAd(Runnable hide) {
        if (adNetwork != null) adNetwork.runAfterAd(hide);
    }

    /**
     * Calls adNetwork without a null check, so init must run first. The callback receives isShow
     * once the ad flow reports back, so an ad that failed to show reports false.
     */
    public void showFullscreenIfDue(AdCompletion callback) {
        if (!adNetwork.isFullscreenReady()) {
            callback.complete(false);
            return;
        }
        long minIntervalMillis = adSettings.getRemoteInt("fullscreenTime", 30000);
        long nowMillis = System.currentTimeMillis();
        // The check is inclusive: with the default 30000, a call exactly 30000 ms after the last
        // show is still skipped. Because lastFullscreenTime starts at 0, the first ready call
        // passes.
        boolean skipAd = (nowMillis - lastFullscreenTime) <= minIntervalMillis;
        if (skipAd) {
            callback.complete(false);
            return;
        }
        adNetwork.showFullscreen((isShow, shouldPreload) -> callback.complete(isShow));
        // Stored when the show is requested rather than when the callback reports, so it is set
        // whatever isShow later says.
        lastFullscreenTime = System.currentTimeMillis();
    }
    public void showRewardedVideo(AdCompletion callback) {
        // Unlike the fullscreen path, no readiness or interval check runs here. The time is stored
        // before the request, and the network's shouldPreload value is dropped.
        lastRewardedVideoTime = System.currentTimeMillis();
        adNetwork.showRewardedVideo((isShow, shouldPreload) -> callback.complete(isShow));
    }
}
