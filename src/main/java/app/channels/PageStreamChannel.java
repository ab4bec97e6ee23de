/*
 * Attaches a caller-supplied stream handler to the page-stream event channel on the given view.
 * Each registerStreamHandler call builds a new EventChannel, and the messenger keeps one handler
 * per channel name, so the handler registered last replaces earlier ones.
 */
package app.channels;

import io.flutter.plugin.common.EventChannel;
import io.flutter.view.FlutterView;

/**
 * Wraps the "com.ixrozo.Fazzcard/page-stream" event channel for the given view.
 */
public final class PageStreamChannel {
    public final FlutterView flutterView;

    static {
        new Companion();
    }

    public final void registerStreamHandler(EventChannel.StreamHandler handler) {
        EventChannel channel = new EventChannel(this.flutterView, "com.ixrozo.Fazzcard/page-stream");
        channel.setStreamHandler(handler);
    }

    public PageStreamChannel(FlutterView flutterView) {
        this.flutterView = flutterView;
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
