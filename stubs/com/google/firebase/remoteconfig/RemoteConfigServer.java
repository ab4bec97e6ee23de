/*
 * Stand-in for Firebase's remote config server, which can't be had here: it holds the values that
 * a caller publishes (a test, or whoever plays the server's console). With nothing published, a
 * fetch gets nothing, as when the server can't be reached.
 */
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public final class RemoteConfigServer {
    private static Map<String, String> published;

    private RemoteConfigServer() {
    }

    /** Publishes these values in place of the earlier ones; null publishes nothing. */
    public static synchronized void publish(Map<String, String> values) {
        published = values == null ? null : new HashMap<>(values);
    }

    static synchronized Map<String, String> fetch() {
        return published == null ? null : new HashMap<>(published);
    }
}
