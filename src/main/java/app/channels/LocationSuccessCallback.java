package app.channels;

import app.navigation.Loc;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Replies with the location as the string from Loc.toString, not as two numbers. Both
 * arguments must be Number instances.
 */
public final class LocationSuccessCallback extends Lambda implements Function2 {
    public final MethodChannel.Result result;

    public Object invoke(Object latitude, Object longitude) {
        this.sendLocation(((Number)latitude).doubleValue(), ((Number)longitude).doubleValue());
        return Unit.INSTANCE;
    }

    public final void sendLocation(double latitude, double longitude) {
        this.result.success((new Loc(latitude, longitude)).toString());
    }

    public LocationSuccessCallback(MethodChannel.Result result) {
        super(2);
        this.result = result;
    }
}
