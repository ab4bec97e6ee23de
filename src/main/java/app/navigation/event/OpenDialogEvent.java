/*
 * Carries the code of a dialog to open, for delivery through EventBus, where
 * observe(OpenDialogEvent.class) picks it out. Equality and hash depend only on code, with a null
 * code hashing to 0 and matching another null code.
 */
package app.navigation.event;

import kotlin.jvm.internal.Intrinsics;

/**
 * Event when EventBus need to open a dialog
 */
public final class OpenDialogEvent {
    /**
     * May be null; nothing here checks it.
     */
    public final String code;

    public OpenDialogEvent(String code) {
        this.code = code;
    }

    public final String getCode() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof OpenDialogEvent) {
                OpenDialogEvent other = (OpenDialogEvent) o;
                if (Intrinsics.areEqual(code, other.code)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String code = this.code;
        return code != null ? code.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "OpenDialog(code=" + code + ")";
    }
}
