/*
 * Lists the lifecycle states that Application keeps; it starts at DESTROYED.
 */
package app.navigation;

public enum AppState {
    ACTIVE,
    STOP,
    DESTROYED
}
