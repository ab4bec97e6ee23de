/*
 * Checks the messaging side end to end: tokens and topics over the "fcm" channel, and local
 * notifications. It also checks how FirebaseMessagingService turns incoming messages into
 * notifications, page events, dialog events or new screens, depending on the app state. Messages
 * are built as the host delivers them, and notifications are read back from the shadow
 * NotificationManager. A tap is played by starting MainActivity with the notification's saved
 * intent.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.navigation.event.EventBus;
import app.navigation.event.OpenPageEvent;

import com.google.firebase.messaging.RemoteMessage;

import io.flutter.view.FlutterView;

import ixrozo.fazzcard.fcm.FirebaseMessagingService;
import ixrozo.fazzcard.feature.MainActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

public class MessagingTest extends AppTest {
    /**
     * Route JSON that the page stream sends for the code "loan-kyc".
     */
    private static final String KYC_PAGE = "{\"path\":\"/cashloan-kyc-pending\",\"argumentStringJSON\":\"\"}";
    /**
     * Title and body as a JSON string under the message key "notification".
     */
    private static final String NOTIFICATION = "{\"title\":\"Cash loan\",\"body\":\"It is done\"}";

    /**
     * A new service, created and set up, for each test instance.
     */
    private final FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);

    /** A message as the messaging host delivers it: its keys and values in a Bundle. */
    private static RemoteMessage message(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The one notification that the last step posted (ids are random, so each step starts clear). */
    private Notification posted() {
        assertEquals(1, notifications().size());
        Notification notification = notifications().getAllNotifications().get(0);
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        return notification;
    }

    private static Intent tap(Notification notification) {
        // The Intent inside the notification's PendingIntent, which is what a tap would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private Intent nextStarted() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theTokenThatTheServiceStoresIsFetched() {
        // Before onNewToken has run, there is no token to fetch.
        assertError("FAILED", "FCM Token is not found", call("fcm", "fetch_fcm_token"));
        service.onNewToken("token-1");
        assertEquals("token-1", call("fcm", "fetch_fcm_token"));
    }

    @Test
    public void topicsAreSubscribedAndRefused() {
        assertEquals("Success", call("fcm", "subscribe_topic", "topic", "promotions"));
        assertEquals("Success", call("fcm", "unsubscribe_topic", "topic", "promotions"));
        // A name with a space is refused by subscribe and unsubscribe alike, with the same
        // message. Without a topic argument, both fail earlier.
        assertError("FAILED", "Failed subscribing to topic no spaces", call("fcm", "subscribe_topic", "topic", "no spaces"));
        assertError("FAILED", "Failed subscribing to topic no spaces", call("fcm", "unsubscribe_topic", "topic", "no spaces"));
        assertError("FAILED", "Topic is not found", call("fcm", "subscribe_topic"));
        assertError("FAILED", "Topic is not found", call("fcm", "unsubscribe_topic"));
    }

    @Test
    public void aNotificationPayloadOpensMainActivity() {
        service.onMessageReceived(message("gcm.notification.title", "Hello", "gcm.notification.body", "Welcome", "code", "loan-kyc"));
        Notification notification = posted();
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Welcome", notification.extras.getString(Notification.EXTRA_TEXT));
        // With the gcm.notification keys, the notification is built from them and opens
        // MainActivity without the data's code.
        assertEquals(MainActivity.class.getName(), tap(notification).getComponent().getClassName());
        assertNull(tap(notification).getStringExtra("code"));
    }

    @Test
    public void loanAcceptAndRepayRouteByAppState() {
        FlutterView.Replies pages = view.listen(channel("page-stream"), null);
        service.onMessageReceived(message("code", "loan-accept", "notification", NOTIFICATION));
        // While the screen is ACTIVE, loan-accept goes straight to the page stream, a notification
        // is still posted, and no screen is started.
        assertEquals(Collections.singletonList("{\"path\":\"/cashloan-withdraw-confirmation\",\"argumentStringJSON\":\"\"}"), pages.values);
        assertEquals("It is done", posted().extras.getString(Notification.EXTRA_TEXT));
        assertNull(nextStarted());

        controller.pause().stop();
        // After stop, the screen is started again and the page is also sent on the stream it still
        // has open.
        service.onMessageReceived(message("code", "loan-repay"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("{\"path\":\"/cashloan-repayment-success\",\"argumentStringJSON\":\"\"}", pages.values.get(1));

        controller.destroy();
        // After destroy the stream is gone, so the code travels in the new screen's intent and
        // reaches Dart on that screen's first listen.
        service.onMessageReceived(message("code", "loan-accept"));
        Intent started = nextStarted();
        assertEquals("loan-accept", started.getStringExtra("code"));
        assertEquals(2, pages.values.size());
        try (ActivityController<MainActivity> reopened = Robolectric.buildActivity(MainActivity.class, started).setup()) {
            assertEquals(Collections.singletonList("{\"path\":\"/cashloan-withdraw-confirmation\",\"argumentStringJSON\":\"\"}"),
                    reopened.get().getFlutterView().listen(channel("page-stream"), null).values);
        }
    }

    @Test
    public void aBillCodeOpensTheDialogOnlyWhileActive() {
        FlutterView.Replies dialogs = view.listen(channel("dialog-stream"), null);
        // While ACTIVE, a bill code is sent to the dialog stream and also put on the
        // notification's tap intent.
        service.onMessageReceived(message("code", "loan-bill-h3", "notification", NOTIFICATION));
        assertEquals(Collections.singletonList("loan-bill-h3"), dialogs.values);
        assertEquals("loan-bill-h3", tap(posted()).getStringExtra("code"));

        controller.pause().stop();
        service.onMessageReceived(message("code", "loan-bill-late", "notification", NOTIFICATION));
        // After stop, no dialog is sent and only the notification carries the code.
        assertEquals(1, dialogs.values.size());
        assertEquals("loan-bill-late", tap(posted()).getStringExtra("code"));
    }

    @Test
    public void otherMessagesShowTheirNotification() {
        service.onMessageReceived(message("code", "promo", "notification", NOTIFICATION));
        // Any other code gives only a notification whose tap carries the code.
        assertEquals("promo", tap(posted()).getStringExtra("code"));
        service.onMessageReceived(message("notification", NOTIFICATION));
        // With no code, the notification has no tap action.
        assertNull(posted().contentIntent);
        service.onMessageReceived(message("code", "promo"));
        // With no notification payload, nothing is posted.
        assertEquals(0, notifications().size());
    }

    @Test
    public void aLocalNotificationOpensItsPage() {
        assertEquals(true, call("flutterLocalNotification", "showLocalNotification", "title", "Cash loan", "body", "Checking", "code", "loan-kyc"));
        // Local notifications are looked up under id 15.
        Notification notification = notifications().getNotification(15);
        assertEquals("Cash loan", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Checking", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping starts a screen that sends the KYC page on its first listen.
        try (ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class, tap(notification)).setup()) {
            assertEquals(Collections.singletonList(KYC_PAGE), opened.get().getFlutterView().listen(channel("page-stream"), null).values);
        }
        // Without code the call fails; the message names all three parameters.
        assertError("FAILED", "Parameter title, body and code must be exist",
                call("flutterLocalNotification", "showLocalNotification", "title", "Cash loan", "body", "Checking"));
    }

    @Test
    public void thePageStreamSendsRoutesAndErrorsUntilCancelled() {
        FlutterView.Replies pages = view.listen(channel("page-stream"), null);
        EventBus.INSTANCE.post(new OpenPageEvent("loan-kyc"));
        // An unknown code arrives as a FAILED error after the good page, in posting order.
        EventBus.INSTANCE.post(new OpenPageEvent("no-such-page"));
        assertEquals(KYC_PAGE, pages.values.get(0));
        assertError("FAILED", "Code no-such-page is not defined in opening page", pages.values.get(1));
        view.cancel(channel("page-stream"), null);
        // Cancelling disposes the stream's subscription, leaving the bus with no observers.
        assertFalse(EventBus.subject.hasObservers());
    }
}
