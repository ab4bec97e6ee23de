/*
 * Binds a caller-supplied StreamHandler to the dialog-stream event channel on the given
 * FlutterView, so events emitted by that handler reach Flutter listeners. Each listenForDialog
 * call builds a new EventChannel and sets the handler on it.
 */
package app.channels;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.EventChannel.StreamHandler;
import io.flutter.view.FlutterView;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Native module from Flutter code.
 *
 * This class registers the given stream handler on the dialog-stream EVENT CHANNEL.
 */
public final class DialogChannel {

    public final FlutterView flutterView;

    static {
        new Companion(null);
    }

    public DialogChannel(FlutterView flutterView) {
        this.flutterView = flutterView;
    }

    public final void listenForDialog(StreamHandler streamHandler) {
        new EventChannel(flutterView, "com.ixrozo.Fazzcard/dialog-stream").setStreamHandler(streamHandler);
    }

    public final static class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
