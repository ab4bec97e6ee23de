package app.permission;

import j.m_2;
import j.p.c.a_2;
import j.p.d.h_2;

/**
 * No operation execution on success permission request
 */
public final class NoOpAllowedCallback extends h_2 implements a_2 {

    /**
     * One shared instance is created when the class loads and serves as the default allowed
     * callback.
     */
    public static final NoOpAllowedCallback instance;

    public NoOpAllowedCallback() {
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
        NoOpAllowedCallback noOp = new NoOpAllowedCallback();
        instance = noOp;
    }
}
