/*
 * Lets Flutter log a completed-registration event through the Facebook app-events logger.
 * registerMethodChannel binds the facebookAnalytics channel. 'trackCompleteRegistration' logs
 * fb_mobile_complete_registration and replies success with null. Any other method, including a
 * null name, gets a FAILED error. The logger is created once per instance from the context passed
 * to the constructor.
 */
package app.channels;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.view.FlutterView;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FacebookAnalyticsChannel {

    public final AppEventsLogger logger;
    public final FlutterView flutterView;

    static {
        new Companion(null);
    }

    public FacebookAnalyticsChannel(FlutterView flutterView, Context context) {
        this.flutterView = flutterView;
        logger = AppEventsLogger.newLogger(context);
    }

    public final void registerMethodChannel() {

        new MethodChannel
                (flutterView, "com.ixrozo.Fazzcard/facebookAnalytics").setMethodCallHandler(
                new MethodCallHandler() {
                    @Override
                    public final void onMethodCall(MethodCall call, Result result) {
                        String method = call.method;
                        if (method != null && method.equals("trackCompleteRegistration")) {
                            // The call's arguments are not read; every registration is reported
                            // with the method "phoneNumber".
                            callLogRegistration(FacebookAnalyticsChannel.this, "phoneNumber");
                            // Success is returned right after logEvent, without waiting for the
                            // event to be delivered.
                            result.success(null);
                        } else {
                            result.error("FAILED", "Method " +
                                    call.method +
                                    " not implemented in CHANNEL com.ixrozo.Fazzcard/" +
                                    "facebookAnalytics", null);
                        }

                    }
                });
    }

    /**
     * The registration method is stored under the fb_registration_method key of the event bundle.
     */
    public final void logCompleteRegistration(String method) {
        Bundle bundle = new Bundle();
        bundle.putString("fb_registration_method", method);
        logger.logEvent("fb_mobile_complete_registration", bundle);
    }

    public final static class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    public static final void callLogRegistration(FacebookAnalyticsChannel channel,
                                                 String registrationMethod) {
        channel.logCompleteRegistration(registrationMethod);
    }
}
