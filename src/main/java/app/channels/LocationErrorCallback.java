/*
 * Adapts a Kotlin one-argument callback into a Flutter error reply: invoke casts its argument to
 * String and answers with code ERROR, that text as the message and no details, then returns Unit.
 */
package app.channels;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class LocationErrorCallback extends Lambda implements Function1 {
    public final MethodChannel.Result result;

    public Object invoke(Object errorMessage) {
        this.sendError((String)errorMessage);
        return Unit.INSTANCE;
    }

    public final void sendError(String errorMessage) {
        this.result.error("ERROR", errorMessage, null);
    }

    public LocationErrorCallback(MethodChannel.Result result) {
        super(1);
        this.result = result;
    }
}
