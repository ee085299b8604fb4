/*
 * Stand-in for the push service's message (see FirebaseMessagingService): built from the delivered
 * intent's extras. "from" is the sender, "notification.body" the notification part (absent for a
 * data-only message), every other string extra is data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public static final String KEY_FROM = "from";
    public static final String KEY_NOTIFICATION_BODY = "notification.body";

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        Bundle extras = bundle == null ? new Bundle() : bundle;
        from = extras.getString(KEY_FROM);
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.equals(KEY_FROM) && !key.startsWith("notification.")) {
                data.put(key, (String) value);
            }
        }
        notification = extras.containsKey(KEY_NOTIFICATION_BODY)
                ? new Notification(extras.getString(KEY_NOTIFICATION_BODY)) : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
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
