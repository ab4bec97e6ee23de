/*
 * Exposes Firebase Cloud Messaging to Flutter over the fcm method channel. subscribe_topic and
 * unsubscribe_topic read the 'topic' argument, start the Firebase task and give the Flutter reply
 * to a listener that answers when the task completes. fetch_fcm_token answers at once from the
 * 'token' entry of LocalStore. That token is only read here, never requested from Firebase, so the
 * call fails with FAILED until some value has been stored under 'token'.
 */
package app.channels;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import app.notification.LocalStore;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.view.FlutterView;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Native module to access FCM module from Flutter code.
 *
 * This class subscribes to the fcm CHANNEL.
 *
 * This class handles 3 calls from Flutter code.
 *
 * - fetch_fcm_token - fetches the FCM token from LocalStore, then returns the
 * FCM token to Flutter code.
 * - subscribe_topic - subscribes to the FCM topic given in the 'topic' argument.
 * - unsubscribe_topic - unsubscribes from the FCM topic given in the 'topic' argument.
 */
public final class FcmChannel {

    public final FlutterView flutterView;

    static {
        new Companion(null);
    }

    public FcmChannel(FlutterView flutterView) {
        this.flutterView = flutterView;
    }

    public final void registerMethodChannel() {
        (new MethodChannel(this.flutterView, "com.ixrozo.Fazzcard/fcm"))
                .setMethodCallHandler(new MethodCallHandler() {
                    @Override
                    public final void onMethodCall(MethodCall call, Result result) {
                        String method = call.method;
                        if (method != null) {
                            // Dispatch first compares hashCode and then confirms with equals. A
                            // different name that happens to share a hash breaks out of the switch
                            // and reaches the error below.
                            switch (method.hashCode()) {
                                case -740921862:
                                    if (method.equals("subscribe_topic")) {
                                        callSubscribeTopic(FcmChannel.this, call, result);
                                        return;
                                    }
                                    break;
                                case -1641661887:
                                    if (method.equals("unsubscribe_topic")) {
                                        callUnsubscribeTopic(FcmChannel.this, call, result);
                                        return;
                                    }
                                    break;
                                case -1992602363:
                                    if (method.equals("fetch_fcm_token")) {
                                        callFetchToken(FcmChannel.this, result);
                                        return;
                                    }
                                    break;
                            }
                        }

                        // A null method name or any unmatched name ends here. A null name appears
                        // as "null" in the message.
                        String methodName = call.method;
                        result.error("FAILED",
                                "Method " + methodName + " not implemented in CHANNEL " +
                                        "com.ixrozo.Fazzcard/fcm", null);
                    }
                });
    }

    /**
     * A missing topic is answered at once with "Topic is not found". Otherwise the reply is left
     * to SubscribeTopicListener, which answers "Success" or FAILED when the task ends.
     */
    public final void subscribeTopic(MethodCall call, Result result) {
        String topic = call.argument("topic");
        if (topic != null) {
            Task subscribeTopicTask = FirebaseMessaging.getInstance().subscribeToTopic(topic);
            subscribeTopicTask.addOnCompleteListener(new SubscribeTopicListener(topic, result));
            if (subscribeTopicTask != null) return;
        }

        result.error("FAILED", "Topic is not found", null);
    }

    /**
     * Same flow as subscribeTopic, except that UnsubscribeTopicListener answers the reply when the
     * unsubscribe task ends.
     */
    public final void unsubscribeTopic(MethodCall call, Result result) {
        String topic = call.argument("topic");
        if (topic != null) {
            Task unsubscribeTopicTask = FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            unsubscribeTopicTask.addOnCompleteListener(new UnsubscribeTopicListener(topic, result));
            if (unsubscribeTopicTask != null) return;
        }

        result.error("FAILED", "Topic is not found", null);
    }

    /**
     * Answers synchronously from LocalStore; a stored token is returned exactly as stored.
     */
    public final void fetchToken(Result result) {
        String token = LocalStore.Companion.getInstance().getString("token");
        if (token != null) {
            result.success(token);
        } else {
            result.error("FAILED", "FCM Token is not found", null);
        }
    }

    public final static class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    public static final void callUnsubscribeTopic(FcmChannel channel, MethodCall call,
                                                  Result result) {
        channel.unsubscribeTopic(call, result);
    }


    public static final void callSubscribeTopic(FcmChannel channel, MethodCall call,
                                                Result result) {
        channel.subscribeTopic(call, result);
    }

    public static final void callFetchToken(FcmChannel channel, Result result) {
        channel.fetchToken(result);
    }

}
