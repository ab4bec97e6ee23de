/*
 * Forwards analytics requests from Flutter to a MixpanelAPI instance obtained when the channel is
 * constructed. registerChannel routes setProfileProperty, identifyEvent and trackEvent to
 * setProfileProperty, identifyUser and trackEvent. Any other or null method name gets FAILED. Each
 * handler checks its required string arguments and replies FAILED with a message naming the
 * missing one. Otherwise it calls the library and replies success with null.
 */
package app.channels;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.view.FlutterView;

import java.util.Map;

/**
 * Serves "com.ixrozo.Fazzcard/mixpanel". MixpanelStagingChannel offers the same methods under its
 * own channel name and token.
 */
public final class MixpanelChannel {
    public final FlutterView flutterView;
    public final MixpanelAPI mixpanel;

    static {
        new Companion();
    }

    public final void registerChannel() {
        MethodChannel channel = new MethodChannel(this.flutterView, "com.ixrozo.Fazzcard/mixpanel");
        channel.setMethodCallHandler(new MethodCallHandler() {
            public final void onMethodCall(MethodCall call, Result result) {
                String method = call.method;
                if(method != null) {
                    // The hash only preselects a case; equals confirms it, and a mismatch breaks
                    // out to the FAILED reply below.
                    switch(method.hashCode()) {
                        case -469533220:
                            if(method.equals("setProfileProperty")) {
                                MixpanelChannel.this.setProfileProperty(call, result);
                                return;
                            }
                            break;
                        case 998415086:
                            if(method.equals("identifyEvent")) {
                                MixpanelChannel.this.identifyUser(call, result);
                                return;
                            }
                            break;
                        case 1135978511:
                            if(method.equals("trackEvent")) {
                                MixpanelChannel.this.trackEvent(call, result);
                                return;
                            }
                    }
                }

                result.error("FAILED", "Method " + call.method + " not implemented in CHANNEL com.ixrozo.Fazzcard/mixpanel", null);
            }
        });
    }

    public final void trackEvent(MethodCall call, Result result) {
        String eventName = (String)call.argument("name");
        if(eventName == null) {
            result.error("FAILED", "Parameter name must be exist", null);
        } else {
            // properties is optional: a map is sent with the event through trackMap, while a
            // missing one tracks the bare name, so name "open" with no properties calls
            // track("open").
            Map eventProperties = (Map)call.argument("properties");
            if(eventProperties != null) {
                this.mixpanel.trackMap(eventName, eventProperties);
            } else {
                this.mixpanel.track(eventName);
            }

            // The success value is null, so Flutter receives completion but no data.
            result.success(null);
        }
    }

    /**
     * Both arguments are cast to String. propertyName is checked first, so a call missing both
     * arguments reports only propertyName.
     */
    public final void setProfileProperty(MethodCall call, Result result) {
        String propertyName = (String)call.argument("propertyName");
        if(propertyName == null) {
            result.error("FAILED", "propertyName must be set", null);
        } else {
            String value = (String)call.argument("value");
            if(value == null) {
                result.error("FAILED", "value must be set", null);
            } else {
                this.mixpanel.getPeople().set(propertyName, value);
                result.success(null);
            }
        }
    }

    /**
     * The phone argument is passed to identify as the user's identity; on the Flutter side this
     * handler answers the identifyEvent method.
     */
    public final void identifyUser(MethodCall call, Result result) {
        String phone = (String)call.argument("phone");
        if(phone == null) {
            result.error("FAILED", "Phone must be exist", null);
        } else {
            this.mixpanel.identify(phone);
            result.success(null);
        }
    }

    public MixpanelChannel(FlutterView flutterView, Context context) {
        this.flutterView = flutterView;
        // Each channel builds its own MixpanelAPI instance from the context and this token string.
        this.mixpanel = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN", false);
    }

    /**
     * Member-less holder that the static initializer instantiates once when the class loads.
     */
    public static final class Companion {
        public Companion() {
        }
    }
}
