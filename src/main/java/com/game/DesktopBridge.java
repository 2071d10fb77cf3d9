/*
 * Implements the platform callbacks with no ad or analytics service behind them: ad completion
 * callbacks fire at once with true, rewarded and fullscreen ads report ready, remote lookups
 * return the caller's default, and events and custom keys go to the log. Sessions live in local
 * preferences.
 */
package com.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.utils.SessionStore;
import com.core.utils.PreferencesSessionStore;

import app.platform.AdCallbacks;
import app.platform.AdCompletion;

import java.util.Calendar;
import java.util.Locale;

/**
 * The platform on desktop: no ad network, so an ad "shows" at once and reports itself watched and
 * closed; remote values are the defaults given; events and keys are only logged.
 */
public class DesktopBridge implements AdCallbacks {
    /**
     * Created on the first getSessionStore call and reused after that.
     */
    private SessionStore sessionStore;

    // MainGame is built, and logs, before the application (and Gdx.app) exists.
    private void print(String tag, String message) {
        if (Gdx.app != null) Gdx.app.log(tag, message);
        else System.out.println("[" + tag + "] " + message);
    }

    @Override
    public void setRevenueListener(RevenueListener listener) {
    }

    @Override
    public boolean isAppOpenAdReady() {
        return false;
    }

    @Override
    public void configure(String key, Options options) {
    }

    @Override
    public void runAfterAd(Runnable afterAd) {
        // Runs on the caller's thread straight away, since no ad is shown first.
        afterAd.run();
    }

    @Override
    public void setBannerVisible(boolean isVisible) {
    }

    @Override
    public void log(String str) {
        print("Game", str);
    }

    @Override
    public String getStoredValue(String key) {
        // Nothing is stored here, so every key reads as absent.
        return null;
    }

    @Override
    public void destroyAd() {
    }

    @Override
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public void onSessionEnd() {
    }

    @Override
    public void setCustomKey(String key, Object value) {
        print("CustomKey", key + " = " + value);
    }

    @Override
    public SessionStore getSessionStore() {
        if (sessionStore == null) sessionStore = new PreferencesSessionStore("com.leaf.kenru.escape.dungeon");
        return sessionStore;
    }

    @Override
    public void logEvent(String eventId, ObjectMap<String, Object> data) {
        print("Event", eventId + " " + data);
    }

    @Override
    public void logEvent(String eventId) {
        print("Event", eventId);
    }

    @Override
    public int daysBetween(long time1, long time2) {
        // Calendar.getInstance uses the default time zone, so day boundaries follow the local
        // clock.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time1);
        int d1 = cal.get(Calendar.DAY_OF_YEAR);
        int y1 = cal.get(Calendar.YEAR);
        cal.setTimeInMillis(time2);
        int d2 = cal.get(Calendar.DAY_OF_YEAR);
        // Across years, the days of each year in between count too.
        while (cal.get(Calendar.YEAR) > y1) {
            cal.add(Calendar.YEAR, -1);
            // Stepping back first means each added length is that of the earlier year; e.g. from
            // day 365 of a 365-day year to day 1 of the next, d2 becomes 1 + 365 = 366 and the
            // result is 1.
            d2 += cal.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        while (cal.get(Calendar.YEAR) < y1) {
            // When time2 lies in an earlier year the lengths are subtracted instead; day 365 of
            // the year before, against day 1, gives d2 = 0 and a result of 1.
            d2 -= cal.getActualMaximum(Calendar.DAY_OF_YEAR);
            cal.add(Calendar.YEAR, 1);
        }
        // The absolute value makes the order of the two times irrelevant.
        return Math.abs(d2 - d1);
    }

    @Override
    public void restartApp() {
        print("Game", "restartApp: no restart on desktop");
    }

    @Override
    public void postOnUiThread(Runnable runnable) {
        // Queued for the render thread; this needs Gdx.app, so it works only once the application
        // is running.
        Gdx.app.postRunnable(runnable);
    }

    @Override
    public void openStore(String appId) {
        // Builds the store page address from the id and hands it to the system through Gdx.net.
        Gdx.net.openURI("https://play.google.com/store/apps/details?id=" + appId);
    }

    @Override
    public boolean isFullscreenReady() {
        return true;
    }

    @Override
    public void openRatePage() {
        openStore("com.leaf.kenru.escape.dungeon");
    }

    @Override
    public void showRewardedVideo(AdCompletion onReward) {
        onReward.complete(true);
    }

    @Override
    public void showFullscreenThen(AdCompletion beforeFullscreen, AdCompletion whenFullscreenCloses) {
        beforeFullscreen.complete(true);
        // The close callback follows the before callback immediately, as no ad sits between them.
        whenFullscreenCloses.complete(true);
    }

    @Override
    public String getRemoteString(String key, String defaultValue) {
        return defaultValue;
    }

    @Override
    public boolean isRewardedVideoReady() {
        return true;
    }

    @Override
    public void logRating(int rate, int level) {
        print("Event", "Rating rateid=" + rate + " rateFromLevel=" + level);
    }

    @Override
    public int getRemoteInt(String key, int defaultValue) {
        return defaultValue;
    }
}
