package app.state;

import app.navigation.AppState;

/**
 * Switch indices for the [AppState] constants
 */
public final class LifecycleStateMap {
    /**
     * Indexed by AppState ordinal. Constants not listed keep the default 0, so a switch over
     * them goes to its default branch.
     */
    public static final int[] $SwitchMap$app$navigation$AppState = new int[AppState.values().length];

    static {
        $SwitchMap$app$navigation$AppState[AppState.ACTIVE.ordinal()] = 1;
        $SwitchMap$app$navigation$AppState[AppState.STOP.ordinal()] = 2;
        $SwitchMap$app$navigation$AppState[AppState.DESTROYED.ordinal()] = 3;
    }
}
