// Stand-in for Firebase Remote Config (not served): serves the defaults read from the XML resource
// given to setDefaultsAsync (<entry><key>..</key><value>..</value></entry>); nothing is fetched.
// It reads the resource through the application context that the FirebaseAnalytics stand-in sets.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    public static Context context;
    private final Map<String, String> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike the real method, which works asynchronously, this reads the whole resource on the
     * calling thread, so the defaults are already in place when the Task is returned.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        try (XmlResourceParser xml = context.getResources().getXml(resourceId)) {
            String tag = null, key = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG) tag = xml.getName();
                else if (event == XmlPullParser.END_TAG) tag = null;
                else if (event == XmlPullParser.TEXT && "key".equals(tag)) key = xml.getText();
                else if (event == XmlPullParser.TEXT && "value".equals(tag)) defaults.put(key, xml.getText());
            }
        } catch (Exception e) {
            Log.e("FirebaseRemoteConfig", "defaults not read", e);
        }
        return new Task<>(null);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return new Task<>(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return new Task<>(false);
    }

    public String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }
}
