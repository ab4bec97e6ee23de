/*
 * Answers a turn_on_gps call with a null success when it is invoked, either by the provider
 * request in enableGps or by dispatchCalledMethod after RESULT_OK.
 */
package app.channels;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class TurnOnGpsSuccessCallback extends Lambda implements Function0 {
    public final MethodChannel.Result result;

    public Object invoke() {
        this.sendSuccess();
        return Unit.INSTANCE;
    }

    public final void sendSuccess() {
        this.result.success(null);
    }

    public TurnOnGpsSuccessCallback(MethodChannel.Result result) {
        super(0);
        this.result = result;
    }
}
