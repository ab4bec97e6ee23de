/*
 * Stand-in for the Flutter engine's io.flutter.view.FlutterView. There is no engine and no Dart UI
 * here: the view keeps one method handler and one stream handler for each channel name (a later one
 * of the same kind replaces an earlier one) and offers the Dart side's part to a caller: call a
 * method on a channel and get its Replies, listen to or cancel an event channel and get its events,
 * and read what native code sent with invokeMethod. Like the engine's standard codec, a value sent
 * either way must be null, Boolean, Integer, Long, Double, String, byte[], or a List or Map of
 * those; any other value throws IllegalArgumentException.
 */
package io.flutter.view;

import android.content.Context;
import android.view.View;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FlutterView extends View {
    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private final Map<String, Replies> listening = new HashMap<>();
    /** What native code sent with invokeMethod, by channel name, in the order it came. */
    public final Map<String, List<MethodCall>> fromNative = new LinkedHashMap<>();

    public FlutterView(Context context) {
        super(context);
    }

    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        methodHandlers.put(channel, handler);
    }

    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    public void receiveFromNative(String channel, MethodCall call) {
        checkCodec(call.arguments);
        List<MethodCall> calls = fromNative.get(channel);
        if (calls == null) {
            calls = new ArrayList<>();
            fromNative.put(channel, calls);
        }
        calls.add(call);
    }

    /** The Dart side calls method on channel; the native reply lands in the returned Replies. */
    public Replies callMethod(String channel, String method, Object arguments) {
        checkCodec(arguments);
        Replies replies = new Replies();
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            replies.error("MissingPluginException", "No implementation found for method " + method
                    + " on channel " + channel, null);
        } else {
            // A RuntimeException from the handler reaches the caller here, whereas the engine
            // catches it and replies with an error coded "error".
            handler.onMethodCall(new MethodCall(method, arguments), replies);
        }
        return replies;
    }

    /** The Dart side listens to an event channel; its events land in the returned Replies. */
    public Replies listen(String channel, Object arguments) {
        checkCodec(arguments);
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("No stream handler on channel " + channel);
        }
        cancel(channel, null);
        Replies events = new Replies();
        listening.put(channel, events);
        handler.onListen(arguments, events);
        return events;
    }

    /** The Dart side cancels its listening; events sent after this are dropped, as by the engine. */
    public void cancel(String channel, Object arguments) {
        Replies events = listening.remove(channel);
        if (events != null) {
            events.open = false;
            streamHandlers.get(channel).onCancel(arguments);
        }
    }

    /**
     * This check is stricter than Flutter's standard codec, which also takes Short, Byte, Float,
     * BigInteger and int[], long[] and double[] arrays. All of those throw here.
     */
    static void checkCodec(Object value) {
        if (value == null || value instanceof Boolean || value instanceof Integer || value instanceof Long
                || value instanceof Double || value instanceof String || value instanceof byte[]) {
            return;
        }
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                checkCodec(item);
            }
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                checkCodec(entry.getKey());
                checkCodec(entry.getValue());
            }
        } else {
            throw new IllegalArgumentException("Unsupported value: " + value + " of type " + value.getClass());
        }
    }

    /** What the Dart side received on one call or one stream: values and PlatformErrors, in order. */
    public static final class Replies implements MethodChannel.Result, EventChannel.EventSink {
        public final List<Object> values = new ArrayList<>();
        boolean open = true;

        /**
         * A method reply can be given any number of times here, and each one is recorded, whereas
         * the engine throws IllegalStateException on a second reply.
         */
        @Override
        public void success(Object result) {
            checkCodec(result);
            if (open) {
                values.add(result);
            }
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            checkCodec(errorDetails);
            if (open) {
                values.add(new PlatformError(errorCode, errorMessage, errorDetails));
            }
        }
    }

    /** An error as the Dart side gets it (a PlatformException there). */
    public static final class PlatformError {
        public final String code;
        public final String message;
        public final Object details;

        PlatformError(String code, String message, Object details) {
            this.code = code;
            this.message = message;
            this.details = details;
        }

        @Override
        public String toString() {
            return "PlatformError(" + code + ", " + message + ", " + details + ")";
        }
    }
}
