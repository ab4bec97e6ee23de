/*
 * Checks four things: launching gives the manifest's Application, every method channel and event
 * channel is registered, the application's AppState follows the activity's lifecycle, and
 * MainActivity.newIntent builds a launch intent.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import app.navigation.AppState;

import io.flutter.view.FlutterView;

import ixrozo.fazzcard.Application;
import ixrozo.fazzcard.feature.MainActivity;

import java.util.Arrays;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void launchesAndEveryChannelAnswers() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        for (String name : Arrays.asList("camera", "dynamicLinks", "facebookAnalytics", "fcm", "firebaseAnalytics",
                "flutterLocalNotification", "location", "mixpanel", "mixpanel_staging", "remoteConfig", "webView",
                "com.example.walletapp/toastChannel")) {
            // An unknown method proves the channel is registered: each channel answers with the
            // same FAILED error, naming itself.
            Object reply = call(name, "no_such_method");
            assertError("FAILED", "Method no_such_method not implemented in CHANNEL " + channel(name), reply);
        }
        // the event channels accept a listener
        for (String name : Arrays.asList("page-stream", "dialog-stream", "dynamicLinks", "sms-retriver")) {
            assertNotNull(view.listen(channel(name), null));
        }
    }

    @Test
    public void appStateFollowsTheActivity() {
        Application application = (Application) activity.getApplication();
        assertEquals(AppState.ACTIVE, application.getState());
        // Stopping and restarting through AppTest's controller moves the state to STOP and then
        // back to ACTIVE; destroy ends at DESTROYED.
        controller.pause().stop();
        assertEquals(AppState.STOP, application.getState());
        controller.start().resume();
        assertEquals(AppState.ACTIVE, application.getState());
        controller.pause().stop().destroy();
        assertEquals(AppState.DESTROYED, application.getState());
    }

    @Test
    public void newIntentOpensMainActivityFromAServiceWithItsCode() {
        Intent intent = MainActivity.Companion.newIntent(activity, "loan-kyc");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // activity, such as a service.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("loan-kyc", intent.getStringExtra("code"));
    }
}
