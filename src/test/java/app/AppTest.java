/*
 * Base class for the Robolectric tests. Each test builds and fully starts a new MainActivity, and
 * the helpers act as the Dart side by calling channel methods on its FlutterView and collecting
 * what comes back. Subclasses use send when answers arrive later, and call when exactly one answer
 * is due at once.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import io.flutter.view.FlutterView;

import ixrozo.fazzcard.feature.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Launches MainActivity from the manifest and plays the Dart side through its FlutterView. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected FlutterView view;

    @Before
    public void launch() {
        // Each test gets new app folders, where FileProvider keeps the first ones it saw in the process.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // setup runs create, start and resume, so every channel is registered and the app state is
        // ACTIVE before the test body runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        view = activity.getFlutterView();
    }

    @After
    public void close() {
        // Closing destroys the activity, which ends any stream subscriptions it left.
        controller.close();
    }

    /** A channel's full name: "fcm" stands for "com.ixrozo.Fazzcard/fcm". */
    protected static String channel(String name) {
        return name.contains("/") ? name : "com.ixrozo.Fazzcard/" + name;
    }

    /** Calls a method as Dart does, lets the main looper run, and gives what came back. */
    protected FlutterView.Replies send(String channel, String method, Object... keysAndValues) {
        FlutterView.Replies replies = view.callMethod(channel(channel), method,
                keysAndValues.length == 0 ? null : map(keysAndValues));
        // Lets posted main-looper work run before returning, so answers sent from it are already
        // collected.
        idle();
        return replies;
    }

    /** Like send, for a call that must be answered once: gives that answer. */
    protected Object call(String channel, String method, Object... keysAndValues) {
        FlutterView.Replies replies = send(channel, method, keysAndValues);
        assertEquals("replies to " + method, 1, replies.values.size());
        return replies.values.get(0);
    }

    /**
     * Pairs are key then value, so the count must be even: an odd count throws, and a repeated key
     * keeps its last value. map("topic", "promotions") gives {topic=promotions}.
     */
    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    protected static void assertError(String code, String message, Object reply) {
        assertTrue("an error: " + reply, reply instanceof FlutterView.PlatformError);
        assertEquals(code, ((FlutterView.PlatformError) reply).code);
        assertEquals(message, ((FlutterView.PlatformError) reply).message);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
