package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.badlogic.gdx.utils.ObjectMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Collectors;

import app.platform.AdCallbacks;

/**
 * The shadow must reach libGDX's Android backend, which Robolectric instruments only when its
 * package is listed here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidLauncherTest {
    ActivityController<AndroidLauncher> controller;
    AndroidLauncher launcher;
    AdCallbacks bridge;

    @Before
    public void create() {
        controller = Robolectric.buildActivity(AndroidLauncher.class).create();
        launcher = controller.get();
        bridge = launcher.bridge;
    }

    /**
     * Noon keeps a one-hour daylight-saving shift from moving a timestamp into the neighbouring
     * day.
     */
    static long day(int year, int month, int dayOfMonth) {
        return new GregorianCalendar(year, month, dayOfMonth, 12, 0).getTimeInMillis();
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void onCreateHandsTheGameTheBridgeWithTheRemoteDefaults() {
        assertSame(bridge, MainGame.getAdService());
        // Served from res/xml/remote_config_defaults.xml, not from the default passed here.
        assertEquals(4, bridge.getRemoteInt("rateGood", 0));
        assertEquals("FF9C00", bridge.getRemoteString("player_light_torch", ""));
        // "1.3f" is no int, and a key with no value falls back too.
        assertEquals(7, bridge.getRemoteInt("getZoomMapScl", 7));
        assertEquals("x", bridge.getRemoteString("no_such_key", "x"));
    }

    @Test
    public void daysBetweenCountsCalendarDaysAlsoAcrossYears() {
        assertEquals(3, bridge.daysBetween(day(2024, Calendar.MARCH, 5), day(2024, Calendar.MARCH, 8)));
        // The order of the two days does not matter; the count is a distance.
        assertEquals(3, bridge.daysBetween(day(2024, Calendar.MARCH, 8), day(2024, Calendar.MARCH, 5)));
        // 31 + 31 + 29 = 91, across the year change and a leap February.
        assertEquals(91, bridge.daysBetween(day(2023, Calendar.DECEMBER, 1), day(2024, Calendar.MARCH, 1)));
        // The same day of the year, a year earlier (2024 is a leap year).
        assertEquals(365, bridge.daysBetween(day(2024, Calendar.MARCH, 1), day(2023, Calendar.MARCH, 2)));
    }

    @Test
    public void eventsGoToAnalyticsUnlessIgnored() {
        // ShadowLog keeps entries from earlier tests, so it is cleared before indexes are counted.
        ShadowLog.clear();
        ObjectMap<String, Object> data = new ObjectMap<>();
        data.put("level", 3);
        data.put("mode", "challenge");
        bridge.logEvent("levelEnd", data);
        // Ignoring takes effect only from here on; the event logged before it is unaffected.
        launcher.ignoredEvents.add("tutorial_skip");
        bridge.logEvent("tutorial_skip");
        bridge.logEvent("tutorial_end");

        List<String> events = logs("FirebaseAnalytics");
        assertEquals(2, events.size());
        assertTrue(events.get(0).startsWith("levelEnd ") && events.get(0).contains("level=3") && events.get(0).contains("mode=challenge"));
        assertTrue(events.get(1).startsWith("tutorial_end "));
        // The crash log's trail lists only the events that reached analytics, joined by "-".
        assertTrue(logs("FirebaseCrashlytics").get(1).endsWith("-levelEnd-tutorial_end"));
    }

    @Test
    public void adsStartOnceButNeverOnAnIgnoredDevice() {
        int[] runs = {0};
        // The first post starts the ad SDK. The second reuses the same AdManager, and both
        // runnables still run.
        bridge.postOnUiThread(() -> runs[0]++);
        AdManager first = launcher.adManager;
        bridge.postOnUiThread(() -> runs[0]++);
        assertSame(first, launcher.adManager);
        assertEquals(2, runs[0]);
        // The SDK starts once although stored consent and the consent form both allow ads: the
        // game's view and one banner layout.
        assertEquals(2, launcher.adContainer.getChildCount());

        AndroidLauncher other = Robolectric.buildActivity(AndroidLauncher.class).create().get();
        // The device identity is changed after creation but before initAds, the call that checks
        // it.
        ShadowBuild.setBrand("vivo");
        ShadowBuild.setDevice("1904");
        other.initAds(() -> runs[0]++);
        // On an ignored device, initAds creates no manager and does not run its callback.
        assertNull(other.adManager);
        assertEquals(2, runs[0]);
        // Posting still runs code, even though ads never started.
        other.bridge.postOnUiThread(() -> runs[0]++);
        assertEquals(3, runs[0]);
        assertFalse(other.bridge.isRewardedVideoReady());
    }

    @Test
    public void rewardedAndFullscreenAdsCompleteTheirCallbacks() {
        // A null callback is accepted.
        launcher.initAds(null);
        List<Boolean> rewarded = new ArrayList<>(), opened = new ArrayList<>(), closed = new ArrayList<>();
        assertTrue(bridge.isRewardedVideoReady());
        bridge.showRewardedVideo(rewarded::add);
        // Closed before the reward: no reward, and the caller is told so.
        MaxRewardedAd.closedBeforeReward = true;
        // The flag is static, so it is reset straight after to keep it out of later calls and
        // tests.
        bridge.showRewardedVideo(rewarded::add);
        MaxRewardedAd.closedBeforeReward = false;
        assertEquals(List.of(true, false), rewarded);

        assertTrue(bridge.isFullscreenReady());
        bridge.showFullscreenThen(opened::add, closed::add);
        // A second one within "fullscreenTime" (30 s) is skipped and reports false.
        bridge.showFullscreenThen(opened::add, closed::add);
        // One that fails to display reports false.
        launcher.adManager.lastFullscreenTime = 0;
        // The static failure flag is also cleared right after use.
        MaxInterstitialAd.displayFails = true;
        bridge.showFullscreenThen(opened::add, closed::add);
        MaxInterstitialAd.displayFails = false;
        // The first callback hears true every time; only the second reflects whether an ad showed
        // and closed.
        assertEquals(List.of(true, true, true), opened);
        assertEquals(List.of(true, false, false), closed);

        // Before consent has let the SDK start there is no ad, and the caller hears so at once.
        new MaxAdManager().showFullscreen((shown, preload) -> closed.add(shown));
        // A manager whose SDK never started answers false synchronously.
        assertEquals(List.of(true, false, false, false), closed);
    }

    @Test
    public void appOpenAdIsAskedForOnReturnToTheForeground() {
        launcher.initAds(null);
        // ProcessLifecycleOwner tells the launcher that the app's first activity started.
        controller.start().resume();
        // The first start asks for an app-open ad; none is loaded, so it logs "not ready" once.
        assertEquals(1, logs("AppOpenAdManager").stream().filter(m -> m.contains("not ready")).count());
        // Back within "lastOpenAppTime" (10 s) of the pause: no app-open ad; back after it: one.
        controller.pause().stop().restart().resume();
        assertEquals(1, logs("AppOpenAdManager").stream().filter(m -> m.contains("not ready")).count());
        controller.pause().stop();
        // The pause time is moved back by the whole window, so the next return counts as late
        // without waiting.
        launcher.adManager.lastPauseTime -= 10000;
        controller.restart();
        assertEquals(2, logs("AppOpenAdManager").stream().filter(m -> m.contains("not ready")).count());

        // A destroyed launcher (as on rotation) is told nothing more when its successor starts.
        controller.stop().destroy();
        Robolectric.buildActivity(AndroidLauncher.class).create().start();
        assertEquals(2, logs("AppOpenAdManager").stream().filter(m -> m.contains("not ready")).count());
    }
}
