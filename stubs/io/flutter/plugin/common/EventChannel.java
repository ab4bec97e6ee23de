/*
 * Stand-in for the Flutter engine's io.flutter.plugin.common.EventChannel: a named event stream on
 * a FlutterView, which keeps its handler and plays the Dart side (see FlutterView).
 */
package io.flutter.plugin.common;

import io.flutter.view.FlutterView;

public final class EventChannel {
    private final FlutterView messenger;
    private final String name;

    public EventChannel(FlutterView messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Replaces the handler that an earlier channel of this name set on the same view. */
    public void setStreamHandler(StreamHandler handler) {
        messenger.setStreamHandler(name, handler);
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /**
     * Flutter's EventSink also has endOfStream, which this one lacks, so native code can't end a
     * stream here.
     */
    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);
    }
}
