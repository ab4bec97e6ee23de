/*
 * Plays Dart's side of the channels from a text file against a MainActivity launched by
 * Robolectric, and prints what comes back. Each line becomes a listen, cancel or callMethod on the
 * FlutterView, and the Replies that call returns are kept in open. After the main looper idles,
 * printNew walks open and view.fromNative. printed remembers how many values of each source were
 * already shown, so every line prints only what arrived since the previous line, including new
 * events on channels that earlier lines opened.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import io.flutter.plugin.common.MethodCall;
import io.flutter.view.FlutterView;

import ixrozo.fazzcard.feature.MainActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example (not part of the test run): launches the Application and MainActivity from the
 * manifest, as Android does, then plays the Dart side with the calls in the file that -Dcalls names,
 * one a line: "CHANNEL METHOD [JSON ARGUMENTS]", "listen CHANNEL [JSON ARGUMENTS]" or
 * "cancel CHANNEL" ('#' starts a comment line). After each line the main looper runs, and every
 * reply, event and invokeMethod call that came is printed.
 * Run: mvn -q test -Dtest=StartExample [-Dcalls=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * LONG_OR_DOUBLE turns whole JSON numbers into Long and others into Double, so {"amount": 3}
     * passes 3L rather than Gson's default 3.0.
     */
    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    /**
     * Keys are "reply " plus the whole line, or "event " plus the channel. LinkedHashMap keeps
     * first-put order, and a repeated key replaces its Replies in the same position.
     */
    private final Map<String, FlutterView.Replies> open = new LinkedHashMap<>();
    private final Map<Object, Integer> printed = new LinkedHashMap<>();

    @Test
    public void run() throws Exception {
        FlutterView view = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterView();
        System.out.println("Started " + MainActivity.class.getName());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // A limit of 3 keeps JSON that contains spaces whole: mixpanel trackEvent {"name":
            // "Home Viewed"} splits into mixpanel, trackEvent and the JSON.
            String[] words = line.split("\\s+", 3);
            Object arguments = words.length > 2 ? gson.fromJson(words[2], Object.class) : null;
            if (words[0].equals("listen")) {
                open.put("event " + words[1], view.listen(words[1], arguments));
            } else if (words[0].equals("cancel")) {
                view.cancel(words[1], arguments);
            } else {
                open.put("reply " + line, view.callMethod(words[0], words[1], arguments));
            }
            // Runs the work posted to the main looper, so this line's replies and events arrive
            // before printing.
            shadowOf(Looper.getMainLooper()).idle();
            printNew(view);
        }
    }

    private void printNew(FlutterView view) {
        for (Map.Entry<String, FlutterView.Replies> entry : open.entrySet()) {
            print(entry.getValue(), entry.getValue().values, entry.getKey().startsWith("reply") ? "reply" : entry.getKey());
        }
        for (Map.Entry<String, List<MethodCall>> entry : view.fromNative.entrySet()) {
            List<Object> calls = new ArrayList<>();
            for (MethodCall call : entry.getValue()) {
                calls.add(call.method + " " + show(call.arguments));
            }
            print(entry.getValue(), calls, "invokeMethod " + entry.getKey());
        }
    }

    private void print(Object source, List<Object> values, String label) {
        // Printing starts after the values already shown for this source; a source not seen before
        // starts at 0.
        int done = printed.getOrDefault(source, 0);
        for (Object value : values.subList(done, values.size())) {
            System.out.println("  " + label + ": " + show(value));
        }
        printed.put(source, values.size());
    }

    private static Object show(Object value) {
        // Byte arrays are printed as their length only.
        return value instanceof byte[] ? "byte[" + ((byte[]) value).length + "]" : value;
    }
}
