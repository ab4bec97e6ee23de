package app.permission;

import j.m_2;
import j.p.c.a_2;
import j.p.d.h_2;

/**
 * No operation execution when returning from app settings without success
 */
public final class NoOpSettingsCallback extends h_2 implements a_2 {
    /**
     * One shared instance is created at class load. It is the default action when app settings
     * returns without RESULT_OK.
     */
    public static final NoOpSettingsCallback instance;

    public NoOpSettingsCallback() {
        super(0);
    }

    @Override
    public Object b() {
        doNothing();
        return m_2.a;
    }

    public final void doNothing(){

    }

    static {
        NoOpSettingsCallback noOp = new NoOpSettingsCallback();
        instance = noOp;
    }
}
