/*
 * Shared stateless Function0 that PermissionRequest uses as its default settings callback;
 * invoking it does nothing and returns Unit. The single instance is created when the class loads.
 */
package app.permission;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * No operation execution when returning from app settings without success
 */
public final class NoOpSettingsCallback extends Lambda implements Function0 {
    public static final NoOpSettingsCallback instance;

    public NoOpSettingsCallback() {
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
        NoOpSettingsCallback noOp = new NoOpSettingsCallback();
        instance = noOp;
    }
}
