/*
 * Drives the app's service channels the way Dart would, through AppTest's call, listen and idle
 * helpers, and checks what each service was handed: the events recorded by the FirebaseAnalytics
 * and AppEventsLogger stubs, the rows Mixpanel's worker writes to its local database,
 * RemoteConfigServer's published values, the links sent on the dynamicLinks event channel and the
 * SMS broadcast receiver. The last test calls the j.n, j.p and j.p.d Kotlin helpers directly.
 * AppEventsLogger.LOGGED_EVENTS and RemoteConfigServer are static, so one test reads the newest
 * event rather than the first, and another republishes null in a finally block.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Pair;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.RemoteConfigServer;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import io.flutter.view.FlutterView;

import ixrozo.fazzcard.feature.MainActivity;

import j.p.ClassMappingKt;
import j.p.d.CollectionToArrayKt;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.jvm.JvmClassMappingKt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ServicesTest extends AppTest {

    @Test
    public void firebaseAnalyticsSetsTheUserAndLogsEventsWithStringValues() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        // A successful call replies null, and the phone argument becomes the analytics user id.
        assertNull(call("firebaseAnalytics", "setUserId", "phone", "+628123"));
        assertEquals("+628123", analytics.userId);
        // Each property value reaches the Bundle as a string: the number 3 becomes "3", true
        // becomes "true", and a null value becomes the text "null" rather than being left out.
        assertNull(call("firebaseAnalytics", "trackEvent", "name", "loan_view", "properties", map("amount", 3, "paid", true, "promo", null)));
        // An event with no properties is still logged, with an empty Bundle, as the second event's
        // checks show.
        assertNull(call("firebaseAnalytics", "trackEvent", "name", "home_view"));
        Bundle loan = analytics.loggedEvents.get(0).second;
        assertEquals("loan_view", analytics.loggedEvents.get(0).first);
        assertEquals("3", loan.get("amount"));
        assertEquals("true", loan.get("paid"));
        assertEquals("null", loan.get("promo"));
        assertEquals("home_view", analytics.loggedEvents.get(1).first);
        assertTrue(analytics.loggedEvents.get(1).second.isEmpty());
        // A missing required argument gives a FAILED error that names the argument.
        assertError("FAILED", "Parameter phone must be exist", call("firebaseAnalytics", "setUserId"));
        assertError("FAILED", "Parameter name must be exist", call("firebaseAnalytics", "trackEvent"));
    }

    @Test
    public void facebookLogsTheCompletedRegistration() {
        assertNull(call("facebookAnalytics", "trackCompleteRegistration"));
        // LOGGED_EVENTS is static and collects events from every logger, so earlier events may
        // come before this one; the newest entry is the one this call added.
        Pair<String, Bundle> event = AppEventsLogger.LOGGED_EVENTS.get(AppEventsLogger.LOGGED_EVENTS.size() - 1);
        assertEquals("fb_mobile_complete_registration", event.first);
        // The registration method is the fixed value phoneNumber, because the call passes no
        // arguments.
        assertEquals("phoneNumber", event.second.getString("fb_registration_method"));
    }

    /** The rows of Mixpanel's local store whose JSON holds all of the given texts (its worker writes them). */
    private List<String> mixpanelRows(String table, String... texts) {
        List<String> rows = new ArrayList<>();
        // Polls until some row matches or 10,000 ms of SystemClock uptime have passed. An empty
        // list means no matching row was read in that time, and the caller's size assert then
        // fails.
        for (long end = SystemClock.uptimeMillis() + 10_000; rows.isEmpty() && SystemClock.uptimeMillis() < end; ) {
            // The database is reopened read-only on each pass, so rows the worker writes between
            // passes are seen. try-with-resources closes the cursor and the database before the
            // next pass.
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("mixpanel").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor cursor = db.query(table, new String[]{"data"}, null, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    String row = cursor.getString(0);
                    // A row counts only if its JSON contains every given text, for example both
                    // "Loan Viewed" and "amount":3 for the first event.
                    if (Arrays.stream(texts).allMatch(row::contains)) {
                        rows.add(row);
                    }
                }
            } catch (RuntimeException notWrittenYet) {
                // Opening or querying throws while the worker has not yet created the database or
                // its table. That case waits 50 ms and tries again.
                SystemClock.sleep(50);
            }
        }
        return rows;
    }

    @Test
    public void mixpanelStoresEventsTheUserAndProfileProperties() {
        assertNull(call("mixpanel", "trackEvent", "name", "Loan Viewed", "properties", map("amount", 3)));
        assertNull(call("mixpanel", "trackEvent", "name", "Home Viewed"));
        assertNull(call("mixpanel", "identifyEvent", "phone", "+628123"));
        assertNull(call("mixpanel", "setProfileProperty", "propertyName", "tier", "value", "gold"));
        // MixpanelAPI.getInstance keeps one instance per token, so this is the instance the
        // channel used, and identifyEvent has set its distinct id to the phone.
        assertEquals("+628123", MixpanelAPI.getInstance(activity, "YOUR_MIXPANEL_TOKEN", false).getDistinctId());
        // Unlike the Firebase channel, Mixpanel keeps the amount as a JSON number ("amount":3, not
        // "3"). Each event must be stored exactly once.
        assertEquals(1, mixpanelRows("events", "\"Loan Viewed\"", "\"amount\":3").size());
        assertEquals(1, mixpanelRows("events", "\"Home Viewed\"").size());
        // The profile property goes to the people table, in a row that also carries the identified
        // phone.
        assertEquals(1, mixpanelRows("people", "\"tier\":\"gold\"", "+628123").size());

        assertError("FAILED", "Parameter name must be exist", call("mixpanel", "trackEvent"));
        assertError("FAILED", "Phone must be exist", call("mixpanel", "identifyEvent"));
        // setProfileProperty checks its two arguments separately, and each missing one has its own
        // message.
        assertError("FAILED", "propertyName must be set", call("mixpanel", "setProfileProperty", "value", "gold"));
        assertError("FAILED", "value must be set", call("mixpanel", "setProfileProperty", "propertyName", "tier"));
    }

    @Test
    public void mixpanelStagingHasItsOwnProject() {
        assertNull(call("mixpanel_staging", "identifyEvent", "phone", "+628999"));
        // The staging channel uses its own token. Identifying there sets the staging instance's
        // distinct id and leaves the production instance's id unchanged.
        assertEquals("+628999", MixpanelAPI.getInstance(activity, "YOUR_MIXPANEL_STAGING_TOKEN", false).getDistinctId());
        assertNotEquals("+628999", MixpanelAPI.getInstance(activity, "YOUR_MIXPANEL_TOKEN", false).getDistinctId());
    }

    @Test
    public void remoteConfigAnswersThePublishedValueElseTheDefault() {
        // publish(null) leaves nothing published, so fetch answers with the defaults: "original"
        // for the header version and "off" for both enablers. banner has no default, so fetching
        // it fails.
        RemoteConfigServer.publish(null);
        assertEquals("original", call("remoteConfig", "fetch", "key", "home_balance_header_version"));
        assertEquals("off", call("remoteConfig", "fetch", "key", "select_cashloan_repayment_enabler"));
        assertEquals("off", call("remoteConfig", "fetch", "key", "enabler_repayment_va"));
        assertError("FAILED", "Failed to fetch banner remote config", call("remoteConfig", "fetch", "key", "banner"));
        assertError("FAILED", "Fetch remote config data must has key", call("remoteConfig", "fetch"));

        // A published value wins only for its own key; keys that are not published still get their
        // defaults.
        RemoteConfigServer.publish(Collections.singletonMap("banner", "new-year"));
        try {
            assertEquals("new-year", call("remoteConfig", "fetch", "key", "banner"));
            assertEquals("original", call("remoteConfig", "fetch", "key", "home_balance_header_version"));
        } finally {
            // RemoteConfigServer is static, so the published banner is cleared even if an assert
            // fails.
            RemoteConfigServer.publish(null);
        }
    }

    @Test
    public void dynamicLinksAreShortenedAndTheLaunchingLinkIsSent() {
        String shortLink = (String) call("dynamicLinks", "generateDynamicLinks", "url", "https://example.com/cashloan");
        // The short link is the applink.example host followed by four letters or digits. The
        // assert message shows the link if the match fails.
        assertTrue(shortLink, shortLink.matches("https://applink\\.example/[A-Za-z0-9]{4}"));
        assertError("FAILED", "Error: there is no link to generate", call("dynamicLinks", "generateDynamicLinks"));

        // This activity was not opened by a link, so listening gives exactly one event, null.
        FlutterView.Replies noLink = view.listen(channel("dynamicLinks"), null);
        idle();
        assertEquals(Collections.singletonList(null), noLink.values);
        // An explicit VIEW intent for the short link opens a second MainActivity, and its
        // dynamicLinks listener receives the long URL the link was made from.
        Intent viewLink = new Intent(Intent.ACTION_VIEW, Uri.parse(shortLink)).setClass(activity, MainActivity.class);
        try (ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class, viewLink).setup()) {
            FlutterView.Replies link = opened.get().getFlutterView().listen(channel("dynamicLinks"), null);
            idle();
            assertEquals(Collections.singletonList("https://example.com/cashloan"), link.values);
        }
    }

    private static Intent sms(int status, String message) {
        // Builds the broadcast that SmsRetriever delivers: a Status with the given code, plus the
        // message text.
        return new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(status))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
    }

    @Test
    public void smsCodesReachDartWhileItListens() {
        FlutterView.Replies codes = view.listen(channel("sms-retriver"), null);
        idle();
        Intent retrieved = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Listening registers the SMS_RETRIEVED receiver on the application, and the cancel below
        // must remove it again.
        assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(retrieved));
        // From a successful message only the code reaches Dart: "482913" out of "Your code is
        // 482913, valid for 5 minutes".
        activity.sendBroadcast(sms(CommonStatusCodes.SUCCESS, "Your code is 482913, valid for 5 minutes"));
        // A TIMEOUT status arrives as the second event, an ERROR with the message "Sms Retriver
        // Timeout".
        activity.sendBroadcast(sms(CommonStatusCodes.TIMEOUT, null));
        idle();
        assertEquals("482913", codes.values.get(0));
        assertError("ERROR", "Sms Retriver Timeout", codes.values.get(1));
        view.cancel(channel("sms-retriver"), null);
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(retrieved));
    }

    /** A collection whose size() is wrong, as one changed by another thread while it is copied. */
    private static AbstractCollection<Integer> sized(int reportedSize, Integer... items) {
        // The iterator always yields the items, whatever size() reports. For example, sized(1, 1,
        // 2, 3) reports 1 but iterates 1, 2, 3.
        return new AbstractCollection<Integer>() {
            @Override
            public Iterator<Integer> iterator() {
                return Arrays.asList(items).iterator();
            }

            @Override
            public int size() {
                return reportedSize;
            }
        };
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theKotlinHelperFilesDoWhatTheirCommentsSay() {
        // j.n: mapOf keeps the pairs' order and the last value of a repeated key; none gives the empty map
        Map<String, Integer> map = j.n.MapsKt.mapOf(new kotlin.Pair<>("b", 1), new kotlin.Pair<>("a", 2), new kotlin.Pair<>("b", 3));
        // Keys keep the order of first insertion ("b" then "a"), while "b" keeps its later value
        // 3.
        assertEquals(Arrays.asList("b", "a"), new ArrayList<>(map.keySet()));
        assertEquals(3, (int) map.get("b"));
        assertTrue(j.n.MapsKt.mapOf().isEmpty());
        Map<String, Integer> destination = new java.util.HashMap<>(Collections.singletonMap("c", 0));
        // toMap adds into the given map and returns that same map, so the existing "c" entry stays
        // beside "a".
        assertSame(destination, j.n.MapsKt.toMap(new kotlin.Pair[]{new kotlin.Pair<>("a", 1)}, destination));
        assertEquals(2, destination.size());
        // mapCapacity gives a capacity above the expected count: 2 gives 3 and 12 gives 16, and 1
        // << 30 is capped at Integer.MAX_VALUE.
        assertEquals(3, j.n.MapsKt.mapCapacity(2));
        assertEquals(16, j.n.MapsKt.mapCapacity(12));
        assertEquals(Integer.MAX_VALUE, j.n.MapsKt.mapCapacity(1 << 30));

        // j.p: javaObjectType is the wrapper class of a primitive, the class itself otherwise
        assertEquals(Integer.class, ClassMappingKt.getJavaObjectType(JvmClassMappingKt.getKotlinClass(int.class)));
        assertEquals(String.class, ClassMappingKt.getJavaObjectType(JvmClassMappingKt.getKotlinClass(String.class)));

        // j.p.d: collectionToArray follows the iterator where size() is wrong, and marks the end
        // of a reused array with null
        assertArrayEquals(new Object[]{1, 2, 3}, CollectionToArrayKt.collectionToArray(sized(1, 1, 2, 3)));
        // size() reports 3 but only one item comes, so the result is trimmed to length 1. With no
        // items at all, the length is 0.
        assertArrayEquals(new Object[]{1}, CollectionToArrayKt.collectionToArray(sized(3, 1)));
        assertEquals(0, CollectionToArrayKt.collectionToArray(sized(2)).length);
        Integer[] target = {9, 9, 9, 9};
        // A target of length 4 holds the two items, so it is filled and returned itself. Index 2
        // gets null to mark the end, and index 3 keeps its 9.
        assertSame(target, CollectionToArrayKt.collectionToArray(sized(3, 1, 2), target));
        assertArrayEquals(new Integer[]{1, 2, null, 9}, target);
        // A target of length 1 is too small, so a new array of length 3 comes back holding all
        // three items.
        assertArrayEquals(new Integer[]{1, 2, 3}, CollectionToArrayKt.collectionToArray(sized(2, 1, 2, 3), new Integer[1]));
    }
}
