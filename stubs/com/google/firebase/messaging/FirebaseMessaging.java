/*
 * Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging (topics only). It does
 * the client's local work: a topic name is checked against the pattern Firebase documents and the
 * subscribed topics are kept; each call answers with a real, completed Task (a refused name fails
 * it). No server is told.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    /**
     * The set is only held in memory and never read, so no message is routed by topic and
     * subscriptions end with the process.
     */
    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return update(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return update(topic, false);
    }

    private Task<Void> update(String topic, boolean subscribe) {
        if (!TOPIC_NAME.matcher(topic).matches()) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        synchronized (topics) {
            if (subscribe) {
                topics.add(topic);
            } else {
                topics.remove(topic);
            }
        }
        return Tasks.forResult(null);
    }
}
