/*
 * Serves remote configuration string values to Dart over a method channel backed by Firebase
 * Remote Config. setUpChannel routes the "fetch" call to fetchRemoteConfig. That method runs
 * fetchAndActivate and answers later from one of two listeners: the fetched value on success, or
 * the static defaults map on failure. fetchConfig applies fetch settings and, once they succeed,
 * registers the same defaults with the Remote Config instance. All of these paths share one Remote
 * Config instance, resolved lazily through RemoteConfigProvider.
 */
package app.channels;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import j.n.MapsKt;

public final class RemoteConfigChannel {
    /**
     * Uses RemoteConfigProvider as its initializer, so FirebaseRemoteConfig.getInstance() runs on
     * the first getRemoteConfig call and the instance is cached for every later call.
     */
    public final Lazy remoteConfigLazy;
    public final FlutterView flutterView;

    /**
     * Three keys with their fallback values. fetchConfig registers them as the instance defaults,
     * and they are also the reply source when a fetch fails.
     */
    public static final Map<String, String> defaults;
    public static final Companion companion;

    public final FirebaseRemoteConfig getRemoteConfig() {
        return (FirebaseRemoteConfig) this.remoteConfigLazy.getValue();
    }

    /**
     * The reply is sent later from a task listener, not before this method returns. A missing
     * "key" argument gets an error reply at once, without starting a fetch.
     */
    public final void fetchRemoteConfig(MethodCall call, MethodChannel.Result result) {
        String key = (String) call.argument("key");
        if (key != null) {
            Task<Boolean> task = this.getRemoteConfig().fetchAndActivate();
            task.addOnSuccessListener(new FetchSuccessListener(key, result));
            task.addOnFailureListener(new FetchFailureListener(key, result));
        } else {
            result.error("FAILED", "Fetch remote config data must has key", null);
        }

    }

    public final class FetchSuccessListener implements OnSuccessListener<Boolean> {
        public final String key;
        public final MethodChannel.Result result;

        public FetchSuccessListener(String key, MethodChannel.Result result) {
            this.key = key;
            this.result = result;
        }

        /**
         * The Boolean from fetchAndActivate is ignored. The reply is whatever getString returns
         * for the key after the fetch, whether or not new values were activated.
         */
        @Override
        public final void onSuccess(Boolean it) {
            result.success(RemoteConfigChannel.this.getRemoteConfig().getString(key));
        }
    }

    // Falls back to the built-in default value when the fetch fails
    public final class FetchFailureListener implements OnFailureListener {
        public final String key;
        public final MethodChannel.Result result;

        public FetchFailureListener(String key, MethodChannel.Result result) {
            this.key = key;
            this.result = result;
        }

        @Override
        public final void onFailure(Exception exception) {
            // Only the three keys in defaults can fall back. Any other key gets an error reply, so
            // Dart sees a failure rather than a value.
            if (companion.getDefaults().containsKey(key)) {
                result.success(companion.getDefaults().get(key));
            } else {
                result.error("FAILED", "Failed to fetch " + key + " remote config", null);
            }
        }
    }

    /**
     * Fetches are throttled to at most one per 720 seconds (12 minutes) and give up after 60
     * seconds. Defaults are set only inside the success listener, so if applying the settings
     * fails, the defaults map is never registered with the instance.
     */
    public final void fetchConfig() {
        FirebaseRemoteConfig remoteConfig = this.getRemoteConfig();
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(720L)
                .setFetchTimeoutInSeconds(60L)
                .build();
        remoteConfig.setConfigSettingsAsync(settings).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public final void onSuccess(Void it) {
                // The raw Map cast lets the String-valued map pass as the Map<String, Object> that
                // setDefaultsAsync takes.
                RemoteConfigChannel.this.getRemoteConfig().setDefaultsAsync((Map<String, Object>) (Map) RemoteConfigChannel.companion.getDefaults());
            }
        });
    }

    /**
     * Only the "fetch" method is handled. Any other name gets an error reply that names the method
     * and the channel.
     */
    public final void setUpChannel() {
        (new MethodChannel(this.flutterView, "com.ixrozo.Fazzcard/remoteConfig"))
                .setMethodCallHandler(new MethodChannel.MethodCallHandler() {
                    @Override
                    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
                        String method = call.method;
                        if ("fetch".equals(method)) {
                            RemoteConfigChannel.this.fetchRemoteConfig(call, result);
                        } else {
                            result.error("FAILED", "Method " + call.method + " not implemented in CHANNEL " + "com.ixrozo.Fazzcard/remoteConfig", null);
                        }
                    }
                });
    }

    public RemoteConfigChannel(FlutterView flutterView) {
        this.flutterView = flutterView;
        this.remoteConfigLazy = LazyKt.lazy(RemoteConfigChannel.RemoteConfigProvider.INSTANCE);
    }

    static {
        // companion is created before defaults is assigned. This works because getDefaults reads
        // the field when called, so any caller after class initialization sees the filled map.
        companion = new Companion();
        defaults = MapsKt.mapOf(TuplesKt.to("home_balance_header_version", "original"), TuplesKt.to("select_cashloan_repayment_enabler", "off"), TuplesKt.to("enabler_repayment_va", "off"));
    }

    /**
     * Stateless initializer for remoteConfigLazy. Its single INSTANCE is shared by every
     * RemoteConfigChannel.
     */
    public static final class RemoteConfigProvider extends Lambda<FirebaseRemoteConfig> implements Function0<FirebaseRemoteConfig> {
        public static final RemoteConfigProvider INSTANCE;

        @Override
        public final FirebaseRemoteConfig invoke() {
            return FirebaseRemoteConfig.getInstance();
        }

        static {
            INSTANCE = new RemoteConfigProvider();
        }

        public RemoteConfigProvider() {
            super(0);
        }
    }

    public static final class Companion {
        public final Map<String, String> getDefaults() {
            return defaults;
        }

        public Companion() {
        }
    }
}
