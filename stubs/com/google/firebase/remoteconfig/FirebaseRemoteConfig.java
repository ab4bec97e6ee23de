/*
 * Stand-in for Firebase's com.google.firebase.remoteconfig.FirebaseRemoteConfig (firebase-config is
 * not served). It does the client's local work: fetchAndActivate takes the values that
 * RemoteConfigServer (the stand-in for Firebase's server) publishes and activates them, and fails
 * as when offline while nothing is published; getString answers the activated value, else the
 * default, else "". Results come as real, completed Tasks.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private Map<String, String> activated = new HashMap<>();
    private final Map<String, String> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Answers true when the fetched values differ from the ones active before. */
    public synchronized Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched = RemoteConfigServer.fetch();
        if (fetched == null) {
            return Tasks.forException(new IOException("The remote config server could not be reached"));
        }
        boolean changed = !fetched.equals(activated);
        activated = fetched;
        return Tasks.forResult(changed);
    }

    public synchronized String getString(String key) {
        String value = activated.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The settings are ignored, so no minimum fetch interval throttles fetchAndActivate and no
        // fetch timeout applies, whereas Firebase's client honours both.
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }
}
