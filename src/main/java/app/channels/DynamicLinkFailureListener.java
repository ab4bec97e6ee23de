/*
 * Forwards a failed dynamic-link lookup to a Flutter event sink as a FAILED error carrying the
 * exception message. A null sink drops the failure.
 */
package app.channels;

import com.google.android.gms.tasks.OnFailureListener;

import io.flutter.plugin.common.EventChannel.EventSink;

public final class DynamicLinkFailureListener implements OnFailureListener {
    public final EventSink sink;

    public DynamicLinkFailureListener(EventSink sink) {
        this.sink = sink;
    }

    @Override
    public final void onFailure(Exception e) {
        final EventSink eventSink = this.sink;
        if (eventSink != null) {
            eventSink.error("FAILED", e.getMessage(), null);
        }

    }
}
