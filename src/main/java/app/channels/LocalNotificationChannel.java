/*
 * Takes the showLocalNotification call from Flutter on one method channel and turns its title,
 * body and code arguments into a posted local notification. registerChannel installs the handler.
 * The handler sends that single method name to showNotification and answers FAILED for any other
 * name, or for a null one. showNotification builds a MainActivity intent from the code and wraps
 * it in a pending intent. It then passes that, with a PageContent of title and body, to
 * NotificationHelper. registerChannel has to run before Flutter calls the channel, because no
 * handler exists until then.
 */
package app.channels;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.navigation.PageContent;
import app.notification.NotificationHelper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.view.FlutterView;

import ixrozo.fazzcard.feature.MainActivity;

/**
 * Bridges the Flutter channel "com.ixrozo.Fazzcard/flutterLocalNotification" to a local
 * notification built from the call's arguments.
 */
public final class LocalNotificationChannel {

    /**
     * The method channel is created on this view, so only calls sent through it reach the handler.
     */
    public final FlutterView flutterView;
    public final Context context;

    static {
        new Companion();
    }

    public LocalNotificationChannel(FlutterView flutterView, Context context) {
        this.flutterView = flutterView;
        this.context = context;
    }

    public final void registerChannel() {
        MethodChannel channel = new MethodChannel(this.flutterView, "com.ixrozo.Fazzcard/flutterLocalNotification");
        channel.setMethodCallHandler(new MethodCallHandler() {
            public final void onMethodCall(MethodCall call, Result result) {
                String method = call.method;
                if(method == null) {
                    result.error("FAILED", "Method " + call.method + " not implemented in CHANNEL com.ixrozo.Fazzcard/flutterLocalNotification", null);
                } else {
                    // The case constant is compared with the name's hash first, and equals then
                    // confirms it; a name with the same hash but different text falls through into
                    // default and gets the FAILED reply.
                    switch(method.hashCode()) {
                        case 826479225:
                            if(method.equals("showLocalNotification")) {
                                LocalNotificationChannel.this.showNotification(call, result);
                                return;
                            }
                        default:
                            result.error("FAILED", "Method " + call.method + " not implemented in CHANNEL com.ixrozo.Fazzcard/flutterLocalNotification", null);
                    }
                }
            }
        });
    }

    // Answers FAILED when title, body or code is missing.
    public final void showNotification(MethodCall call, Result result) {
        String title = (String)call.argument("title");
        if(title != null) {
            String body = (String)call.argument("body");
            if(body != null) {
                String code = (String)call.argument("code");
                if(code != null) {
                    // The code argument goes into the intent that the notification opens; the 0
                    // and 15 passed below are constants, so every call hands the helper the same
                    // values.
                    Intent activityIntent = MainActivity.Companion.newIntent(context, code);
                    PendingIntent pendingIntent = NotificationHelper.INSTANCE.createPendingActivity(context, activityIntent, 0);
                    PageContent content = new PageContent(title, body);
                    NotificationHelper.INSTANCE.showNotification(context, content, pendingIntent, 15);
                    // Replies true once the notification has been handed to the helper.
                    result.success(true);
                    return;
                }
            }
        }
        result.error("FAILED", "Parameter title, body and code must be exist", null);
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
