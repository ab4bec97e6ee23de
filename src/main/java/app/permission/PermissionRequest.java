package app.permission;

import j.m_2;
import j.p.c.a_2;
import j.p.d.g_2;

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

    public final a_2<m_2> getAllowedCallback() {
        return allowedCallback;
    }

    public final a_2<m_2> getRejectedCallback() {
        return rejectedCallback;
    }

    public final a_2<m_2> getOpenAppSettingsCallback() {
        return openAppSettingsCallback;
    }

    /**
     * Default codes 999 and 998 apply until configure replaces them.
     */
    public int requestCode = 999;
    public int settingsRequestCode = 998;
    public String[] askedPermissions = new String[0];
    /**
     * A null rationale means checkAndRequest never shows the rationale dialog.
     */
    public String rationale;
    public a_2<m_2> allowedCallback;
    public a_2<m_2> rejectedCallback;
    public a_2<m_2> openAppSettingsCallback;

    /**
     * Overwrites every field. The array is stored by reference and rationale may be null.
     */
    public final void configure(int requestCode, int settingsRequestCode, String[] askedPermission,
                                String rationale, a_2<m_2> allowedCallback,
                                a_2<m_2> rejectedCallback, a_2<m_2> openAppSettingsCallback) {
        g_2.b(askedPermission, "askedPermission");
        g_2.b(allowedCallback, "allowedCallback");
        g_2.b(rejectedCallback, "rejectedCallback");
        g_2.b(openAppSettingsCallback, "openAppSettingsCallback");
        this.requestCode = requestCode;
        this.settingsRequestCode = settingsRequestCode;
        this.askedPermissions = askedPermission;
        this.rationale = rationale;
        this.allowedCallback = allowedCallback;
        this.rejectedCallback = rejectedCallback;
        this.openAppSettingsCallback = openAppSettingsCallback;
    }

    /**
     * Callbacks start as shared no-op instances, so the checker can invoke them before any
     * configure.
     */
    public PermissionRequest() {
        super();
        this.allowedCallback = (a_2<m_2>) NoOpAllowedCallback.instance;
        this.rejectedCallback = (a_2<m_2>) NoOpRejectedCallback.instance;
        this.openAppSettingsCallback = (a_2<m_2>) NoOpSettingsCallback.instance;
    }
}
