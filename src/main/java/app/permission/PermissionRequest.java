/*
 * Mutable holder for one permission request: its two request codes, the permissions asked for, an
 * optional rationale, and three callbacks that PermissionChecker reads when answers arrive. Until
 * configure is called it holds codes 999 and 998, an empty permission list, a null rationale and
 * the shared no-op callbacks, so handlers that run early do nothing. configure overwrites every
 * field in one call. The permission array is stored as the same array that was passed in.
 */
package app.permission;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Represents a permission request and it's callbacks
 */
public final class PermissionRequest {
    public final int getRequestCode() {
        return requestCode;
    }

    public final int getSettingsRequestCode() {
        return settingsRequestCode;
    }

    public final String[] getAskedPermissions() {
        return askedPermissions;
    }

    public final String getRationale() {
        return rationale;
    }

    public final Function0<Unit> getAllowedCallback() {
        return allowedCallback;
    }

    public final Function0<Unit> getRejectedCallback() {
        return rejectedCallback;
    }

    public final Function0<Unit> getOpenAppSettingsCallback() {
        return openAppSettingsCallback;
    }

    /**
     * Default code until configure; PermissionChecker matches permission results against this
     * value.
     */
    public int requestCode = 999;
    public int settingsRequestCode = 998;
    /**
     * The empty default makes hasAllPermissions return false before any request is configured.
     */
    public String[] askedPermissions = new String[0];
    /**
     * Null means no rationale dialog is shown; configure accepts null here without a check.
     */
    public String rationale;
    public Function0<Unit> allowedCallback;
    public Function0<Unit> rejectedCallback;
    public Function0<Unit> openAppSettingsCallback;

    public final void configure(int requestCode, int settingsRequestCode, String[] askedPermission,
                                String rationale, Function0<Unit> allowedCallback,
                                Function0<Unit> rejectedCallback, Function0<Unit> openAppSettingsCallback) {
        Intrinsics.checkParameterIsNotNull(askedPermission, "askedPermission");
        Intrinsics.checkParameterIsNotNull(allowedCallback, "allowedCallback");
        Intrinsics.checkParameterIsNotNull(rejectedCallback, "rejectedCallback");
        Intrinsics.checkParameterIsNotNull(openAppSettingsCallback, "openAppSettingsCallback");
        this.requestCode = requestCode;
        this.settingsRequestCode = settingsRequestCode;
        // Stores a reference to the caller's array, so later changes the caller makes to it show
        // up here.
        this.askedPermissions = askedPermission;
        this.rationale = rationale;
        this.allowedCallback = allowedCallback;
        this.rejectedCallback = rejectedCallback;
        this.openAppSettingsCallback = openAppSettingsCallback;
    }

    /**
     * Fills the callbacks with the no-op instances, so the getters return do-nothing functions
     * rather than null before configure.
     */
    public PermissionRequest() {
        super();
        this.allowedCallback = NoOpAllowedCallback.instance;
        this.rejectedCallback = NoOpRejectedCallback.instance;
        this.openAppSettingsCallback = NoOpSettingsCallback.instance;
    }
}
