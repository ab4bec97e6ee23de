/*
 * Stand-in for the Flutter engine's io.flutter.plugin.common.MethodChannel: a named channel on a
 * FlutterView, which keeps its handler and plays the Dart side (see FlutterView).
 */
package io.flutter.plugin.common;

import io.flutter.view.FlutterView;

public final class MethodChannel {
    private final FlutterView messenger;
    private final String name;

    public MethodChannel(FlutterView messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Replaces the handler that an earlier channel of this name set on the same view. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    /** Sends a call to the Dart side of this channel. */
    public void invokeMethod(String method, Object arguments) {
        // The call is only recorded on the view and no Dart code runs, so nothing ever answers it.
        messenger.receiveFromNative(name, new MethodCall(method, arguments));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /**
     * Flutter's Result also has notImplemented, which this one lacks.
     */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);
    }
}
