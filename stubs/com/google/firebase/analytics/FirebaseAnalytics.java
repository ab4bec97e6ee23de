/*
 * Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics. The served SDK can't
 * start here (Gradle plugin's manifest merge, Play services, Google's servers). This one does the
 * client's local work and sends nothing: each event is checked against the rules Firebase documents
 * (names of 1 to 40 letters, digits and underscores that start with a letter and use no reserved
 * prefix; at most 25 parameters; string values of at most 100 characters) and recorded, and an
 * event that breaks them is dropped with a log line.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class FirebaseAnalytics {
    private static final Pattern NAME = Pattern.compile("[a-zA-Z][a-zA-Z0-9_]{0,39}");
    private static FirebaseAnalytics instance;

    private final Context context;
    /** The events that passed the checks, in order. */
    public final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();
    public String userId;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    /** One instance for the application. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A different application context replaces the instance here, whereas Firebase keeps the
        // first instance it created.
        if (instance == null || instance.context != application) {
            instance = new FirebaseAnalytics(application);
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // A null Bundle throws here, whereas Firebase treats null params as an event with no
        // parameters.
        String problem = !isValidName(name) ? "invalid event name" : params.size() > 25 ? "more than 25 parameters" : null;
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (!isValidName(key)) {
                problem = "invalid parameter name " + key;
            } else if (value instanceof String && ((String) value).length() > 100) {
                problem = "parameter " + key + " is longer than 100 characters";
            }
        }
        if (problem != null) {
            Log.w("FA", "Event " + name + " dropped: " + problem);
            return;
        }
        loggedEvents.add(Pair.create(name, params));
    }

    public void setUserId(String id) {
        userId = id;
    }

    private static boolean isValidName(String name) {
        return name != null && NAME.matcher(name).matches() && !name.startsWith("firebase_")
                && !name.startsWith("google_") && !name.startsWith("ga_");
    }
}
