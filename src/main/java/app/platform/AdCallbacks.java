/*
 * Declares what the game asks of its host platform: ads, analytics, crash keys, remote config,
 * store pages and session storage. Results come back through RevenueListener, AdCompletion and the
 * SessionStore.
 */
package app.platform;

import com.badlogic.gdx.utils.ObjectMap;
import com.core.utils.SessionStore;

/**
 * The platform under the game: ads, analytics, crash keys, remote config, store links and the
 * saved session. AndroidLauncher and the desktop bridge implement it.
 */
public interface AdCallbacks {
    void setRevenueListener(RevenueListener listener);

    boolean isAppOpenAdReady();

    void configure(String key, Options options);

    void runAfterAd(Runnable afterAd);

    void setBannerVisible(boolean isVisible);

    void log(String str);

    String getStoredValue(String key);

    void destroyAd();

    String getLanguage();

    void onSessionEnd();

    void setCustomKey(String key, Object value);

    SessionStore getSessionStore();

    void logEvent(String eventId, ObjectMap<String, Object> data);

    void logEvent(String eventId);

    int daysBetween(long time1, long time2);

    void restartApp();

    void postOnUiThread(Runnable runnable);

    void openStore(String appId);

    boolean isFullscreenReady();

    void openRatePage();

    void showRewardedVideo(AdCompletion onReward);

    /**
     * Takes two separate completions, one handed beforeFullscreen and one whenFullscreenCloses.
     */
    void showFullscreenThen(AdCompletion beforeFullscreen, AdCompletion whenFullscreenCloses);

    String getRemoteString(String key, String defaultValue);

    boolean isRewardedVideoReady();

    void logRating(int rate, int level);

    int getRemoteInt(String key, int defaultValue);

    /**
     * Registered through setRevenueListener; receives the amount, the currency and the ad format
     * of each paid ad.
     */
    interface RevenueListener {
        void onRevenue(double revenue, String currency, String adFormat);
    }

    /**
     * Empty type passed to configure with a key; it declares no members here.
     */
    interface Options {
    }
}
