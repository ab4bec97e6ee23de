/*
 * Connects Flutter to Firebase Dynamic Links in two directions. registerMethodChannel answers
 * 'generateDynamicLinks' calls by building a short link for the given url and replying once
 * Firebase finishes. listenForLinks registers an event channel under the same name. When Flutter
 * starts listening, the intent captured at registration is resolved, and the two listener classes
 * push the link or the failure into the sink. Because the intent is captured when listenForLinks
 * is called, a newer intent needs another listenForLinks call to be resolved.
 */
package app.channels;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.EventChannel.StreamHandler;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.view.FlutterView;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DynamicLinksChannel {

    public final FlutterView flutterView;

    static {
        new Companion(null);
    }

    public DynamicLinksChannel(FlutterView flutterView) {
        this.flutterView = flutterView;
    }

    /**
     * Any method other than 'generateDynamicLinks', including a null name, gets a FAILED error
     * naming the method.
     */
    public final void registerMethodChannel() {

        new MethodChannel
                (flutterView, "com.ixrozo.Fazzcard/dynamicLinks")
                .setMethodCallHandler(new MethodCallHandler() {
                    @Override
                    public final void onMethodCall(MethodCall call, Result result) {
                        String method = call.method;
                        if (method != null && method.equals("generateDynamicLinks")) {
                            callGenerateLink(DynamicLinksChannel.this, call, result);
                        } else {
                            result.error
                                    ("FAILED",
                                            "Method " +
                                                    call.method +
                                                    " not implemented in CHANNEL " +
                                                    "com.ixrozo.Fazzcard/dynamicLinks", null);
                        }
                    }
                });
    }

    /**
     * Resolution starts in onListen, not at registration, so nothing runs until Flutter
     * subscribes. onCancel does nothing.
     */
    public final void listenForLinks(Intent intent, Activity activity) {

        new EventChannel(flutterView, "com.ixrozo.Fazzcard/dynamicLinks")
                .setStreamHandler(new StreamHandler() {
                    @Override
                    public void onListen(Object obj, EventSink sink) {
                        callSendLink(DynamicLinksChannel.this, sink, intent, activity);
                    }

                    @Override
                    public void onCancel(Object obj) {
                    }
                });
    }

    /**
     * Passing the activity scopes both listeners to it, so the Tasks API removes them when that
     * activity stops.
     */
    public final void sendLinkToSink(EventSink sink, Intent intent, Activity activity) {
        Task getDynamicLinkTask = FirebaseDynamicLinks.getInstance().getDynamicLink(intent);
        getDynamicLinkTask.addOnSuccessListener(activity, new DynamicLinkSuccessListener(sink));
        getDynamicLinkTask.addOnFailureListener(activity, new DynamicLinkFailureListener(sink));
    }

    /**
     * Reads the 'url' argument and builds a short link with a fixed domain prefix plus Android and
     * iOS parameters. The reply is sent asynchronously when the task completes. A missing url is
     * answered at once with FAILED.
     */
    public final void generateDynamicLink(MethodCall call, Result result) {
        String dynamicLink = call.argument("url");
        if (dynamicLink != null) {
            DynamicLink.Builder dynamicLinkBuilder = FirebaseDynamicLinks.getInstance().createDynamicLink();
            dynamicLinkBuilder.setLink(Uri.parse(dynamicLink));
            dynamicLinkBuilder.setDomainUriPrefix("https://applink.example");
            DynamicLink.AndroidParameters.Builder androidBuilder =
                    new DynamicLink.AndroidParameters.Builder("com.fazzcard.android");
            // Minimum Android version 1 lets any installed build of the app open the link.
            androidBuilder.setMinimumVersion(1);
            dynamicLinkBuilder.setAndroidParameters(androidBuilder.build());
            DynamicLink.IosParameters.Builder iosBuilder =
                    new DynamicLink.IosParameters.Builder("com.ixrozo.Fazzcard");
            iosBuilder.setAppStoreId("YOUR_APP_STORE_ID");
            iosBuilder.setMinimumVersion("1.1.3");
            dynamicLinkBuilder.setIosParameters(iosBuilder.build());
            Task<ShortDynamicLink> shortLinkTask = dynamicLinkBuilder.buildShortDynamicLink(2);

            // The short link is read once the task completes. A failed task or a null short-link
            // result is reported as FAILED instead of sending null.
            shortLinkTask.addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                @Override
                public void onComplete(Task<ShortDynamicLink> task) {
                    ShortDynamicLink shortLink = task.isSuccessful() ? task.getResult() : null;
                    if (shortLink != null) {
                        result.success(String.valueOf(shortLink.getShortLink()));
                    } else {
                        result.error("FAILED", "Failed to generate deep link", null);
                    }
                }
            });
        } else {
            result.error("FAILED", "Error: there is no link to generate", null);
        }
    }

    public final static class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    public static final void callSendLink(DynamicLinksChannel dynamicLinkChannel,
                                          EventSink sink, Intent intent, Activity activity) {
        dynamicLinkChannel.sendLinkToSink(sink, intent, activity);
    }

    public static final void callGenerateLink(DynamicLinksChannel dynamicLinkChannel,
                                              MethodCall call, Result result) {
        dynamicLinkChannel.generateDynamicLink(call, result);
    }
}
