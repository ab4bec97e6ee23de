package app.state;

import app.lifecycle.LifecycleState;

/**
 * Switch indices for the [LifecycleState] constants
 */
public final class LifecycleStateMap {
    /**
     * Indexed by LifecycleState ordinal. Constants not listed keep the default 0, so a switch over
     * them goes to its default branch.
     */
    public static final int[] $SwitchMap$app$lifecycle$LifecycleState = new int[LifecycleState.values().length];

    static {
        $SwitchMap$app$lifecycle$LifecycleState[LifecycleState.ACTIVE.ordinal()] = 1;
        $SwitchMap$app$lifecycle$LifecycleState[LifecycleState.STOP.ordinal()] = 2;
        $SwitchMap$app$lifecycle$LifecycleState[LifecycleState.DESTROYED.ordinal()] = 3;
    }
}
