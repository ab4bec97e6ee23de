/*
 * Checks the screens that the webView channel opens, and the toast channel. A call starts an
 * activity from the test's MainActivity. The test picks up the started intent, Robolectric builds
 * the screen from it, and ShadowWebView shows what the page loaded and what the back key and the
 * WebViewClient did. The KYC screen's result goes back through the main activity to Dart, where
 * view.fromNative records it, and its file chooser is driven through the camera permission and
 * capture results.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.fazzcard.android.R;

import io.flutter.plugin.common.MethodCall;

import ixrozo.fazzcard.feature.webview.DataWebViewActivity;
import ixrozo.fazzcard.feature.webview.SurveyWebViewActivity;
import ixrozo.fazzcard.feature.webview.WebViewActivity;
import ixrozo.fazzcard.feature.webview.image_taker.ImageTakerWebViewActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class WebViewTest extends AppTest {
    /**
     * One back key-down event, shared by every test that presses back.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    /** Opens the screen that the last call started, as Android would. */
    private <T extends Activity> T opened(Class<T> type) {
        // Takes and removes a started intent, so each call's screen is picked up once. Building
        // from that intent hands the screen what the call put in it, and setup runs the screen up
        // to resumed.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theDataScreenShowsItsPageAndCloses() {
        // The page text holds '%' and '#', which WebView.loadData needs escaped. The screen loads
        // the text base64-encoded, and decoding gives it back unchanged.
        assertNull(call("webView", "dataHTMLWebView", "data", "<p>100% #1 Terms</p>", "name", "Terms"));
        DataWebViewActivity screen = opened(DataWebViewActivity.class);
        assertEquals("Terms", text(screen, R.id.title_name));
        ShadowWebView.LoadData page = shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadData();
        assertEquals("base64", page.encoding);
        assertEquals("<p>100% #1 Terms</p>", new String(Base64.decode(page.data, Base64.DEFAULT), StandardCharsets.UTF_8));
        // The toolbar's back button finishes the screen.
        screen.findViewById(R.id.back_button).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theWebScreenGoesBackInThePageFirst() {
        assertNull(call("webView", "webView", "url", "https://example.com/help", "name", "Help"));
        WebViewActivity screen = opened(WebViewActivity.class);
        WebView page = screen.findViewById(R.id.web_view);
        assertEquals("Help", text(screen, R.id.tv_title));
        assertEquals("https://example.com/help", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).setCanGoBack(true);
        // While the page can go back, the back key is consumed (true) and goes back once in the
        // page, leaving the screen open. When it can't, the back key finishes the screen.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        shadowOf(page).setCanGoBack(false);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theSurveyScreenClosesOnItsWatchedUrl() {
        assertNull(call("webView", "surveyWebView", "url", "https://survey.example/form", "name", "Survey"));
        SurveyWebViewActivity screen = opened(SurveyWebViewActivity.class);
        WebView page = screen.findViewById(R.id.web_view);
        assertEquals("Survey", text(screen, R.id.tv_title));
        assertEquals("https://survey.example/form", shadowOf(page).getLastLoadedUrl());
        // Another page under the survey's own address leaves the screen open; only the second URL
        // finishes it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://survey.example/page-2");
        assertFalse(screen.isFinishing());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://webapp.example/thanks");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aScreenWithoutItsPageIsNotOpened() {
        for (String method : new String[]{"dataHTMLWebView", "surveyWebView", "webView", "kycWebView"}) {
            // Every screen method needs url. With only a name, each one fails the same way and
            // starts nothing.
            assertError("FAILED", "URL_KEY must be exist", call("webView", method, "name", "Help"));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theKycScreensOutcomeIsSentToDart() {
        // Two rounds send two outcomes in order: reaching the watched URL gives "finish", and
        // leaving with the back key gives "canceled".
        for (boolean reachesWatchedUrl : new boolean[]{true, false}) {
            assertNull(call("webView", "kycWebView", "url", "https://kyc.example/start"));
            ShadowActivity.IntentForResult kyc = shadowOf(activity).getNextStartedActivityForResult();
            // The KYC screen is started for a result with request code 2. receiveResult below
            // hands its result code and data back to the main activity, as Android does when the
            // screen finishes.
            assertEquals(2, kyc.requestCode);
            ImageTakerWebViewActivity screen = Robolectric.buildActivity(ImageTakerWebViewActivity.class, kyc.intent).setup().get();
            WebView page = screen.findViewById(R.id.web_view);
            assertEquals("https://kyc.example/start", shadowOf(page).getLastLoadedUrl());
            if (reachesWatchedUrl) {
                shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.paymentapp.example/done");
            } else {
                screen.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
            }
            assertTrue(screen.isFinishing());
            shadowOf(activity).receiveResult(kyc.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        // view.fromNative lists, per channel, the invokeMethod calls that native code made to
        // Dart, here one finish_kyc_webview per round.
        List<MethodCall> sent = view.fromNative.get(channel("webView"));
        assertEquals("finish_kyc_webview", sent.get(0).method);
        assertEquals("finish", sent.get(0).arguments);
        assertEquals("canceled", sent.get(1).arguments);
    }

    @Test
    public void theKycPagesFileChooserTakesAPhotoOnceTheCameraIsAllowed() throws Exception {
        // Built directly, without an intent. At creation the screen asks for the camera permission
        // with request code 1.
        ImageTakerWebViewActivity screen = Robolectric.buildActivity(ImageTakerWebViewActivity.class).setup().get();
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
        WebView page = screen.findViewById(R.id.web_view);
        WebChromeClient chooser = shadowOf(page).getWebChromeClient();
        List<Uri[]> picked = new ArrayList<>();
        // Before the camera is allowed, the chooser declines with false and never calls the
        // callback, so picked stays empty.
        assertFalse(chooser.onShowFileChooser(page, picked::add, null));

        // The grant is set on the shadow first, so that later permission checks see it, and then
        // the result is delivered as the dialog would deliver it.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Each chooser call starts a capture for result. OK gives one .jpg Uri and CANCELED gives
        // an empty array, so the callback gets an answer either way.
        for (int resultCode : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            assertTrue(chooser.onShowFileChooser(page, picked::add, null));
            ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
            shadowOf(screen).receiveResult(capture.intent, resultCode, null);
        }
        assertEquals(1, picked.get(0).length);
        assertTrue(picked.get(0)[0].getPath().endsWith(".jpg"));
        assertEquals(0, picked.get(1).length);

        // a camera app that gives back only a thumbnail: it is written to a new Pictures entry
        assertTrue(chooser.onShowFileChooser(page, picked::add, null));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)));
        // The entry is read back through the content resolver: RELATIVE_PATH is Pictures,
        // IS_PENDING is 0 so the entry is no longer pending, and the stream holds data.
        Uri entry = picked.get(2)[0];
        try (Cursor row = screen.getContentResolver().query(entry, new String[]{MediaStore.Images.Media.RELATIVE_PATH,
                MediaStore.Images.Media.IS_PENDING}, null, null, null);
             InputStream photo = screen.getContentResolver().openInputStream(entry)) {
            assertTrue(row.moveToFirst());
            assertEquals(Environment.DIRECTORY_PICTURES, row.getString(0));
            assertEquals(0, row.getInt(1));
            assertTrue(photo.read() != -1);
        }
    }

    @Test
    public void aToastShowsTheMessage() {
        String toastChannel = "com.example.walletapp/toastChannel";
        assertEquals("success", call(toastChannel, "toast", "message", "Saved", "duration", "short"));
        Toast toast = ShadowToast.getLatestToast();
        // With a target below R, PlatformTextToast gives the toast the platform's text view, and
        // the message is the text of that view's first child.
        assertEquals("Saved", ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).getText().toString());
        assertEquals(Toast.LENGTH_SHORT, toast.getDuration());
        // "short" maps to LENGTH_SHORT and "long" to LENGTH_LONG.
        assertEquals("success", call(toastChannel, "toast", "message", "Saved", "duration", "long"));
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // an app that targets Android 11 or above gets a text toast without a view
        activity.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
        assertEquals("success", call(toastChannel, "toast", "message", "Sent", "duration", "short"));
        assertNull(ShadowToast.getLatestToast().getView());
        assertEquals("Sent", ShadowToast.getTextOfLatestToast());
        // message and duration are both required, and each missing one has its own error.
        assertError("FAILED", "Failed to get message", call(toastChannel, "toast", "duration", "short"));
        assertError("FAILED", "Failed to get duration", call(toastChannel, "toast", "message", "Saved"));
    }
}
