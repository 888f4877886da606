/*
 * Lazily created singleton whose static flags are shared with the app lifecycle listener, which
 * clears the notification flag and toggles foreground state.
 */
package com.syvolor.limit.rebate;

public final class RebateManager2 {
    public static boolean isForeground = false;
    static volatile boolean notificationShown = false;
    final int state = 0;
    private final int code = 202;

    static final class InstanceHolder {
        static RebateManager2 INSTANCE = new RebateManager2();
    }

    private RebateManager2() {
    }

    public static RebateManager2 getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
