/*
 * Forwards Flutter analytics calls to Firebase Analytics. 'trackEvent' logs an event named by the
 * 'name' argument with an optional 'properties' map. 'setUserId' sets the analytics user id from
 * the 'phone' argument. Both reply success with null right after passing the data to Firebase, and
 * reply FAILED when their required argument is missing. Unknown methods also get FAILED.
 */
package app.channels;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.view.FlutterView;

import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FirebaseAnalyticsChannel {
    /**
     * Obtained once in the constructor and shared by both calls.
     */
    public FirebaseAnalytics analytics;

    public final FlutterView flutterView;

    static {
        new Companion(null);
    }

    public FirebaseAnalyticsChannel(FlutterView flutterView, Context context) {
        this.flutterView = flutterView;
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    public final void registerMethodChannel() {
        new MethodChannel(this.flutterView,
                "com.ixrozo.Fazzcard/firebaseAnalytics").setMethodCallHandler(new MethodCallHandler() {
            @Override
            public final void onMethodCall(MethodCall call, Result result) {
                String method = call.method;
                if (method != null) {
                    // The hash only narrows the choice; equals confirms the name. A name that
                    // shares a hash but differs falls through to the FAILED reply.
                    switch (method.hashCode()) {
                        case 645367112:
                            if (method.equals("setUserId")) {
                                callSetUserId(FirebaseAnalyticsChannel.this, call, result);
                                return;
                            }
                            break;
                        case 1135978511:
                            if (method.equals("trackEvent")) {
                                callTrackEvent(FirebaseAnalyticsChannel.this, call, result);
                                return;
                            }
                            break;
                    }
                }

                String methodName = call.method;
                result.error("FAILED",
                        "Method " + methodName + " not implemented in CHANNEL " +
                                "com.ixrozo.Fazzcard/firebaseAnalytics",
                        null);
            }
        });
    }

    /**
     * The event name is required. A missing properties map still logs the event, with an empty
     * bundle, so {name: "login"} alone logs "login" with no parameters.
     */
    public final void trackEvent(MethodCall call, Result result) {
        String name = call.argument("name");
        if (name != null) {
            Map properties = call.argument("properties");
            if (properties != null) {
                Bundle bundle = new Bundle();
                // Every value is sent as a string: 3 becomes "3", true becomes "true" and null
                // becomes "null", so numbers lose their numeric type. Keys are cast to String.
                for (Map.Entry entry : (Set<Map.Entry>) properties.entrySet()) {
                    String key = (String) entry.getKey();
                    bundle.putString(key, String.valueOf(entry.getValue()));
                }

                // Every entry goes into the bundle before logging. With duplicate keys after the
                // String cast, Bundle keeps the last value written.
                this.analytics.logEvent(name, bundle);
            } else {
                this.analytics.logEvent(name, new Bundle());
            }

            result.success(null);
        } else {
            result.error("FAILED", "Parameter name must be exist", null);
        }
    }

    /**
     * The phone argument becomes the Firebase user id without any change.
     */
    public final void setUserId(MethodCall call, Result result) {
        String phone = call.argument("phone");
        if (phone != null) {
            this.analytics.setUserId(phone);
            result.success(null);
        } else {
            result.error("FAILED", "Parameter phone must be exist", null);
        }
    }

    public final static class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    public static final void callTrackEvent(FirebaseAnalyticsChannel channel, MethodCall call,
                                            Result result) {
        channel.trackEvent(call, result);
    }

    public static final void callSetUserId(FirebaseAnalyticsChannel channel, MethodCall call,
                                           Result result) {
        channel.setUserId(call, result);
    }
}
