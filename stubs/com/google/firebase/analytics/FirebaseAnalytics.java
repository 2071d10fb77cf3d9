// Stand-in for Firebase Analytics (served as an AAR shell only): events go to the Android log.
// getInstance also hands the application context to the remote-config stand-in, as the real SDK
// gets it at app start; the launcher calls it before it reads remote config.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        FirebaseRemoteConfig.context = context.getApplicationContext();
        return INSTANCE;
    }

    /**
     * Only logs; the real SDK uploads the event.
     */
    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
