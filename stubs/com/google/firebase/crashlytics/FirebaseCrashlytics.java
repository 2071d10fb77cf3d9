// Stand-in for Firebase Crashlytics (served as an AAR only): custom keys go to the Android log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    /**
     * Returns its one instance with no check; the real one needs the default FirebaseApp
     * initialised.
     */
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    private void log(String key, Object value) {
        Log.i("FirebaseCrashlytics", key + " = " + value);
    }

    public void setCustomKey(String key, int value) {
        log(key, value);
    }

    public void setCustomKey(String key, boolean value) {
        log(key, value);
    }

    public void setCustomKey(String key, float value) {
        log(key, value);
    }

    public void setCustomKey(String key, double value) {
        log(key, value);
    }

    public void setCustomKey(String key, long value) {
        log(key, value);
    }

    public void setCustomKey(String key, String value) {
        log(key, value);
    }
}
