/*
 * Reflectively looks up an optional class by its fixed name, records whether it exists, and
 * resolves two static methods on it. init and getAction call those methods and print and swallow
 * any failure. The instance comes from a holder class, and every entry point loads lazily.
 * isAvailable runs the class lookup at most once, under a lock on the class, and loadStubMethods
 * reuses that result before it looks up the methods.
 */
package com.syvolor.bridge;

import java.lang.reflect.Method;

/**
 * @title: StubGateway
 **/
public class StubGateway {

    /**
     * Null until the class lookup runs, then true or false; no code resets it.
     */
    Boolean available = null;

    Class stubClass = null;
    Method initMethod = null, actionMethod = null;

    private StubGateway() {
    }

    public final boolean isAvailable() {
        if (available != null) {
            return available;
        }

        synchronized (StubGateway.class) {
            if (available != null) {
                return available;
            }

            loadStubClass();

            return available;
        }
    }

    private void loadStubClass() {
        // Returns early once the class is found or known to be absent, so a failed lookup is never
        // retried.
        if (stubClass != null || (available != null && !available)) {
            return;
        }

        synchronized (this) {
            if (stubClass != null) {
                return;
            }

            try {
                stubClass = Class.forName("com.banana.Interface");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (stubClass == null) {
                available = new Boolean(false);
            } else {
                available = new Boolean(true);
            }
        }
    }

    private void loadStubMethods() {
        if (initMethod != null && actionMethod != null) {
            return;
        }

        loadStubClass();

        if (initMethod != null && actionMethod != null) {
            return;
        }

        // Stops here when the class is absent, leaving both methods null so the callers fall back.
        if (!isAvailable()) {
            return;
        }

        if (stubClass != null) {
            try {
                // getMethod needs exact parameter types: initStub(Class) and
                // getActionStub(String), both public.
                initMethod = stubClass.getMethod("initStub", Class.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (stubClass != null) {
            try {
                actionMethod = stubClass.getMethod("getActionStub", String.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void init() {
        loadStubMethods();

        if (initMethod != null) {
            try {
                // A null receiver works only for a static method; this gateway's class is the
                // argument.
                initMethod.invoke(null, StubGateway.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final String getAction(String action) {
        loadStubMethods();

        if (actionMethod != null) {
            try {
                return (String) actionMethod.invoke(null, action);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Fallback for a missing class or method, or a failing call: for example,
        // getAction("open") returns "open".
        return action;
    }

    public static StubGateway getInstance() {
        return StubGatewayHolder.instance;
    }

    static final class StubGatewayHolder {
        static StubGateway instance = new StubGateway();
    }
}
