/*
 * Hosts the libGDX game on Android and gives it a platform bridge, an anonymous AdCallbacks built
 * in onCreate that sends events to Firebase Analytics, crash keys to Crashlytics, settings reads
 * to Firebase Remote Config and ad requests to a lazily created AdManager. The game view sits
 * inside a FrameLayout that is also handed to the AdManager as its container. Activity and process
 * lifecycle callbacks forward to the AdManager once it exists; most of the others are empty.
 * Remote config also decides which devices skip ads and which events are dropped.
 */
package com.game;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.utils.SessionStore;
import com.core.utils.PreferencesSessionStore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.leaf.kenru.escape.dungeon.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AndroidLauncher extends AndroidApplication implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {
    /**
     * Default semicolon-separated list of devices in "BRAND DEVICE" form that skip ads, used when
     * remote config has no devicesIgnoreAds value.
     */
    static String ignoredAdDevices = "realme RMX2185;vivo 1904;vivo 2026;vivo 2015;vivo 1906;HUAWEI HWDRA-MG";
    /**
     * Created in onCreate before MainGame, which receives it; initAds and restartApp call through
     * it, so they depend on onCreate having run.
     */
    app.platform.AdCallbacks bridge;
    int lastRequestCode = -1;
    /**
     * Null until initAds creates it, and stays null on ignored devices; every use first checks for
     * null.
     */
    AdManager adManager = null;
    /**
     * Root content view that holds the game view; it is also passed to AdManager.init.
     */
    FrameLayout adContainer;
    private FirebaseAnalytics analytics;
    /**
     * Event names listed here are never sent; filled from remote config the first time an event is
     * logged.
     */
    List<String> ignoredEvents = new ArrayList<>();
    int launchCount = 0;
    private FirebaseRemoteConfig remoteConfig;

    /**
     * Fired through ProcessLifecycleOwner when the whole app returns to the foreground, so an
     * app-open ad is requested on each return once ads exist.
     */
    @Override
    public void onStart(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        if (adManager != null) {
            adManager.openAppAd(this);
        }
    }

    /**
     * If this fails, analytics stays null; logEventSafely then throws inside its try and records
     * the exception message as a crash key.
     */
    void initAnalytics() {
        try {
            analytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bundled XML defaults make reads return those values before any fetch, and fetched values are
     * cached for an hour before a new fetch. The listener runs on this activity when
     * fetchAndActivate finishes. Setup exceptions are dropped, which can leave remoteConfig null;
     * getRemoteString then falls back to its default.
     */
    public void initRemoteConfig(OnCompleteListener<Boolean> onResultComplete) {
        Log.d("Zen Launcher", "InitRemoteConfig");
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L)
                    .build();
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.fetchAndActivate().addOnCompleteListener(this, onResultComplete);
        } catch (Exception e) {

        }
    }

    public void restartApp() {

        // The restart, and its event, happen only on API level 24 and below; on newer systems the
        // call does nothing.
        if (Build.VERSION.SDK_INT <= 24) {
            bridge.logEvent("app_restart");
            ProcessPhoenix.triggerRebirth(this);
        }
    }

    public void initAds(Runnable onAdComplete) {
        Log.i("Zen Launcher", "initAd");
        // Runs only while no AdManager exists. The device list is matched exactly against brand, a
        // space and device name; a match returns without creating the manager or running
        // onAdComplete, so the check repeats on every later call.
        if (adManager == null) {
            String[] devicesIgnoreAds = bridge.getRemoteString("devicesIgnoreAds", ignoredAdDevices).split(";");
            String currentDevice = Build.BRAND + " " + Build.DEVICE;
            System.out.println("Check ignore ads: " + currentDevice);
            for (String ignoredDevice : devicesIgnoreAds) {
                if (ignoredDevice.equals(currentDevice)) {
                    System.out.println("ignore ads on device: " + Build.DEVICE);
                    return;
                }
            }
            adManager = new AdManager();
            adManager.init(this, bridge, adContainer);
            // onAdComplete runs only when this call created the manager.
            if (onAdComplete != null)
                onAdComplete.run();
        }
    }

    /**
     * An empty remote value leaves the list empty, so logEventSafely tries loading again on the
     * next event.
     */
    void loadIgnoredEvents() {
        String ignoreEvents = bridge.getRemoteString("ignoredEvents", "");
        if (ignoreEvents.equals("")) return;
        String[] strings = ignoreEvents.split(";");
        for (String str : strings) {
            ignoredEvents.add(str);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (adManager != null)
            adManager.onActivityStarted(activity);
    }

    /**
     * Order matters: the bridge must exist before MainGame receives it, analytics before the first
     * events, and the game view goes into adContainer before that becomes the content view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useImmersiveMode = true;
        bridge = new app.platform.AdCallbacks() {
            // Each logged event id is appended with a leading dash and sent as a crash key, so
            // after events "start" and "win" it holds "-start-win" for the rest of the process.
            String lastEventLog = "";

            // Does not switch threads itself; postOnUiThread does that. It makes sure ads are set
            // up before the task runs.
            private void runOnMainThread(Runnable afterAd) {
                initAds(null);
                afterAd.run();
            }

            private void logEventSafely(String event_id, Bundle data) {
                try {
                    if (ignoredEvents.size() == 0) loadIgnoredEvents();
                    if (ignoredEvents.contains(event_id)) return;
                    lastEventLog += "-" + event_id;
                    setCustomKey("lastEvent ", lastEventLog);
                    analytics.logEvent(event_id, data);
                } catch (Exception e) {
                    setCustomKey("lastException", e.getMessage());
                }
            }

            @Override
            public void setRevenueListener(RevenueListener listener) {
                if (adManager != null) {
                    adManager.setAdListener(listener);
                }
            }

            @Override
            public boolean isAppOpenAdReady() {
                return adManager != null && adManager.isAppOpenAdReady();
            }

            @Override
            public void configure(String key, app.platform.AdCallbacks.Options options) {
            }

            @Override
            public void runAfterAd(Runnable afterAd) {
                if (adManager != null)
                    adManager.runAfterAd(afterAd);
            }

            @Override
            public void setBannerVisible(boolean isVisible) {
                if (adManager != null)
                    adManager.setBannerVisible(isVisible);
            }

            @Override
            public void log(String str) {
                Log.i("Game", str);
            }

            @Override
            public String getStoredValue(String key) {
                // Always null; no values are stored here.
                return null;
            }

            @Override
            public void destroyAd() {
                if (adManager != null)
                    adManager.destroyAd();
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
                // Integer, Boolean, Float, Double and Long go to the matching typed overload;
                // anything else, including a String, is stored as text, and null becomes "null".
                FirebaseCrashlytics c = FirebaseCrashlytics.getInstance();
                if (value instanceof Integer)
                    c.setCustomKey(key, (Integer) value);
                else if (value instanceof Boolean)
                    c.setCustomKey(key, (Boolean) value);
                else if (value instanceof Float)
                    c.setCustomKey(key, (Float) value);
                else if (value instanceof Double)
                    c.setCustomKey(key, (Double) value);
                else if (value instanceof Long)
                    c.setCustomKey(key, (Long) value);
                else
                    c.setCustomKey(key, value + "");
            }

            @Override
            public SessionStore getSessionStore() {
                // A new store object is created on every call.
                return new PreferencesSessionStore("com.leaf.kenru.escape.dungeon");
            }

            @Override
            public void logEvent(String event_id, ObjectMap<String, Object> data) {
                try {
                    Bundle bundle = new Bundle();
                    // Uses the same type mapping as setCustomKey; any exception, such as a null
                    // map, drops the event without a log.
                    for (ObjectMap.Entry<String, Object> entry : data) {
                        Object v = entry.value;
                        if (v instanceof Integer)
                            bundle.putInt(entry.key, (int) v);
                        else if (v instanceof Boolean)
                            bundle.putBoolean(entry.key, (boolean) v);
                        else if (v instanceof Float)
                            bundle.putFloat(entry.key, (float) v);
                        else if (v instanceof Double)
                            bundle.putDouble(entry.key, (double) v);
                        else if (v instanceof Long)
                            bundle.putLong(entry.key, (long) v);
                        else
                            bundle.putString(entry.key, v + "");
                    }
                    Log.i(event_id, bundle.toString());
                    logEventSafely(event_id, bundle);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void logEvent(String event_id) {
                logEventSafely(event_id, new Bundle());
            }

            @Override
            public int daysBetween(long time1, long time2) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(time1);
                int d1 = cal.get(Calendar.DAY_OF_YEAR);
                int y1 = cal.get(Calendar.YEAR);

                cal.setTimeInMillis(time2);
                int d2 = cal.get(Calendar.DAY_OF_YEAR);
                // Across years, the days of each year in between count too.
                while (cal.get(Calendar.YEAR) > y1) {
                    cal.add(Calendar.YEAR, -1);
                    d2 += cal.getActualMaximum(Calendar.DAY_OF_YEAR);
                }
                // When time2 falls in an earlier year, each year's length is subtracted until both
                // years match.
                while (cal.get(Calendar.YEAR) < y1) {
                    d2 -= cal.getActualMaximum(Calendar.DAY_OF_YEAR);
                    cal.add(Calendar.YEAR, 1);
                }
                return Math.abs(d2 - d1);
            }

            @Override
            public void restartApp() {
                AndroidLauncher.this.restartApp();
            }

            @Override
            public void postOnUiThread(Runnable runnable) {
                // Also goes through initAds, which creates the ads the first time, then runs the
                // runnable every time.
                runOnUiThread(() -> runOnMainThread(runnable));
            }

            @Override
            public void openStore(String appId) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
            }

            @Override
            public boolean isFullscreenReady() {
                return adManager != null && adManager.isFullscreenReady();
            }

            @Override
            public void openRatePage() {
                // Uses this app's own package name; failures, such as no activity to open the
                // link, are ignored.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                } catch (Exception ignored) {
                }
            }

            @Override
            public void showRewardedVideo(app.platform.AdCompletion onReward) {
                if (adManager != null) adManager.showRewardedVideo(onReward);
            }

            @Override
            public void showFullscreenThen(app.platform.AdCompletion beforeFullscreen, app.platform.AdCompletion whenFullscreenCloses) {
                // beforeFullscreen always gets true before any ad decision; whenFullscreenCloses
                // is passed on only when ads exist, so without an AdManager it is never called.
                beforeFullscreen.complete(true);
                if (adManager != null) adManager.showFullscreenIfDue(whenFullscreenCloses);
            }

            @Override
            public String getRemoteString(String key, String defaultValue) {
                try {
                    // An empty remote value counts as unset; an exception, such as remoteConfig
                    // still being null, also gives the default.
                    String res = remoteConfig.getString(key);
                    if (res.equals("")) return defaultValue;
                    return res;
                } catch (Exception ignored) {
                }
                return defaultValue;
            }

            @Override
            public boolean isRewardedVideoReady() {
                return !(adManager == null) && adManager.isRewardedVideoReady();
            }

            @Override
            public void logRating(int rate, int level) {
                // Sent under the fixed keys rateid and rateFromLevel through the same ignore-list
                // filter as other events.
                Bundle bundle = new Bundle();
                bundle.putInt("rateid", rate);
                bundle.putInt("rateFromLevel", level);
                logEventSafely("Rating", bundle);
            }

            @Override
            public int getRemoteInt(String key, int defaultValue) {
                try {
                    // The default travels through getRemoteString as text, so an unset key parses
                    // back to defaultValue; non-numeric remote text also yields defaultValue.
                    return Integer.parseInt(getRemoteString(key, defaultValue + ""));
                } catch (Exception ignored) {
                }
                return defaultValue;
            }
        };
        initAnalytics();
        // MainGame gets the bridge, and the returned view is wrapped in adContainer so ad views
        // can be laid out around it.
        View game = initializeForView(new MainGame(bridge), config);
        adContainer = new FrameLayout(this);
        adContainer.addView(game);
        setContentView(adContainer);
        // The listener only logs the outcome; fetched values are already activated by
        // fetchAndActivate itself.
        initRemoteConfig((task) -> {
            if (task.isSuccessful()) {
                task.getResult();
                Log.i("Zen Launcher", "remoteconfig ok");
            } else
                Log.i("Zen Launcher", "remoteconfig false");
        });
        // Lets onActivityStarted forward to AdManager; this and the process observer are both
        // removed in onDestroy.
        getApplication().registerActivityLifecycleCallbacks(this);
        // Registers for process-wide lifecycle events so onStart fires when the app comes to the
        // foreground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getApplication().unregisterActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    }


    @Override
    public void onPause() {
        // AdManager pauses before the framework pause, and in onResume it resumes after the
        // framework resume.
        if (adManager != null)
            adManager.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adManager != null)
            adManager.onResume();
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onStop(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }


    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }


    public interface InitCallback {
        void onReady();
    }


}
