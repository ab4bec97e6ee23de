/*
 * Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage, read from the Bundle in
 * which the messaging host delivers a message: "gcm.notification.title" and "gcm.notification.body"
 * make the notification payload; every key outside the "gcm." and "google." namespaces (and "from",
 * "collapse_key", "message_type") is the message's data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("gcm.") && !key.startsWith("google.")
                    && !key.equals("from") && !key.equals("collapse_key") && !key.equals("message_type")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** The notification payload, or null when the message is a data message. */
    public Notification getNotification() {
        String title = bundle.getString("gcm.notification.title");
        String body = bundle.getString("gcm.notification.body");
        // Only title and body are read, so a payload with only other gcm.notification fields gives
        // null here, while Firebase's class would give a Notification carrying them.
        return title == null && body == null ? null : new Notification(title, body);
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
