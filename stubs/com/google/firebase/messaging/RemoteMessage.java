// Stand-in for Firebase Cloud Messaging (served as an AAR only): a message made from the extras
// of its intent: "from", the data payload (the other string extras) and, with "gcm.n.body", a
// notification payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        // Real FCM also drops google.*, message_type and collapse_key extras.
        for (String key : bundle.keySet())
            if (!key.equals("from") && !key.startsWith("gcm.") && bundle.get(key) instanceof String) data.put(key, bundle.getString(key));
        return data;
    }

    public Notification getNotification() {
        return bundle.containsKey("gcm.n.body") ? new Notification(bundle.getString("gcm.n.body")) : null;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
