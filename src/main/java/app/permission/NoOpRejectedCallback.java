package app.permission;

import j.m_2;
import j.p.c.a_2;
import j.p.d.h_2;

/**
 * No operation execution on rejected permission request
 */
public final class NoOpRejectedCallback extends h_2 implements a_2 {
    /**
     * One shared instance is created at class load and serves as the default rejected callback.
     */
    public static final NoOpRejectedCallback instance;

    public NoOpRejectedCallback() {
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
        NoOpRejectedCallback noOp = new NoOpRejectedCallback();
        instance = noOp;
    }
}
