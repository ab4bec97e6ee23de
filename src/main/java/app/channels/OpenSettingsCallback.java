/*
 * Zero-argument callback that completes one Flutter call with a null success; LocationChannel
 * stores it when opening the location settings and invokes it when that screen returns.
 */
package app.channels;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class OpenSettingsCallback extends Lambda implements Function0 {
    public final MethodChannel.Result result;

    public Object invoke() {
        this.sendSuccess();
        return Unit.INSTANCE;
    }

    public final void sendSuccess() {
        this.result.success(null);
    }

    public OpenSettingsCallback(MethodChannel.Result result) {
        super(0);
        this.result = result;
    }
}
