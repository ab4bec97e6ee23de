/*
 * Shared stateless Function0 that PermissionRequest uses as its default allowed callback; invoking
 * it does nothing and returns Unit. The single instance is created when the class loads.
 */
package app.permission;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * No operation execution on success permission request
 */
public final class NoOpAllowedCallback extends Lambda implements Function0 {

    public static final NoOpAllowedCallback instance;

    public NoOpAllowedCallback() {
        super(0);
    }

    @Override
    public Object invoke() {
        doNothing();
        return Unit.INSTANCE;
    }

    public final void doNothing(){

    }

    static {
        NoOpAllowedCallback noOp = new NoOpAllowedCallback();
        instance = noOp;
    }
}
