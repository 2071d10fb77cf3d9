/*
 * Contract for one ad backend: readiness queries, show requests that report back through
 * AdCallback, banner and app-open control, and the activity lifecycle hooks that AdManager
 * forwards.
 */
package com.game;

import android.app.Activity;
import android.widget.FrameLayout;

import app.platform.AdCallbacks;

public interface AdNetwork {

    void destroyAd();

    void showRewardedVideo(AdCallback callBack);

    void showFullscreen(AdCallback callBack);

    boolean isRewardedVideoReady();

    boolean isFullscreenReady();

    boolean isAppOpenAdReady();

    void setAdListener(AdCallbacks.RevenueListener listener);

    void setBannerVisible(boolean show);

    void openAppAd(Activity activity);

    void runAfterAd(Runnable runnable);

    void initAd(Activity activity, AdCallbacks callbacks, FrameLayout containerLayout, boolean bannerEnabled);

    void onActivityStarted(Activity activity);

    void onPause();

    void onResume();

    public interface AdCallback {
        /**
         * isShow tells whether the ad was shown; shouldPreload is passed as well, but AdManager
         * forwards only isShow.
         */
        void onResult(boolean isShow, boolean shouldPreload);
    }
}
