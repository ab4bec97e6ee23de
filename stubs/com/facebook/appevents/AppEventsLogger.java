/*
 * Stand-in for Facebook's com.facebook.appevents.AppEventsLogger, an ad-measurement service that
 * is not rebuilt here. It checks each event as the SDK documents (event and parameter names of 2 to
 * 40 letters, digits, '_', '-' or spaces, not starting with '-' or a space; at most 25 parameters)
 * and records it; an event that breaks them is dropped with a log line. Nothing is sent.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class AppEventsLogger {
    private static final Pattern NAME = Pattern.compile("[0-9a-zA-Z_][0-9a-zA-Z _-]{1,39}");
    /** The events that passed the checks, from every logger, in order. */
    public static final List<Pair<String, Bundle>> LOGGED_EVENTS = new ArrayList<>();

    private AppEventsLogger() {
    }

    /**
     * The context is ignored here, whereas the real SDK's logger reads the app's settings from it;
     * every call returns a fresh logger with no state of its own.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        boolean valid = NAME.matcher(eventName).matches() && parameters.size() <= 25;
        for (String key : parameters.keySet()) {
            valid &= NAME.matcher(key).matches();
        }
        if (!valid) {
            Log.w("AppEvents", "Event " + eventName + " dropped: invalid name or parameters");
            return;
        }
        synchronized (LOGGED_EVENTS) {
            LOGGED_EVENTS.add(Pair.create(eventName, parameters));
        }
    }
}
