/*
 * Sends the link resolved by a dynamic-link lookup to a Flutter event sink as a string. With no
 * link data the event is null. A null getLink() becomes the string "null" through String.valueOf.
 */
package app.channels;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import io.flutter.plugin.common.EventChannel.EventSink;

public final class DynamicLinkSuccessListener implements OnSuccessListener<PendingDynamicLinkData> {

    public final EventSink sink;

    public DynamicLinkSuccessListener(EventSink sink) {
        this.sink = sink;
    }

    @Override
    public final void onSuccess(PendingDynamicLinkData linkData) {
        String dynamicLink = linkData != null ? String.valueOf(
                linkData.getLink()) : null;
        final EventSink eventSink = sink;
        if (sink != null) {
            eventSink.success(dynamicLink);
        }

    }
}
