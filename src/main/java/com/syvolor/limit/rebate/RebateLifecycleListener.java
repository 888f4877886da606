package com.syvolor.limit.rebate;

import android.app.NotificationManager;
import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.syvolor.paysdk.download.AppLifecycleListener;

final class RebateLifecycleListener implements AppLifecycleListener {
    final RebateManager2 rebateManager;

    RebateLifecycleListener(RebateManager2 rebateManager) {
        this.rebateManager = rebateManager;
    }

    @Override
    public final void onStart(Context context) {
        LogUtil.d("RebateManager onActivityDestroy");
    }

    @Override
    public final void onResume(Context context) {
        // Dismiss the pending rebate notification once the app is back in front
        if (RebateManager2.notificationShown) {
            ((NotificationManager) context.getSystemService("notification")).cancel(223);
            // Cleared after cancelling, so the next resume does not cancel again until the flag is
            // set once more.
            RebateManager2.notificationShown = false;
        }
        // Set on every resume whether or not a notification was pending. onPause clears it.
        RebateManager2.isForeground = true;
    }

    @Override
    public final void onPause(Context context) {
        RebateManager2.isForeground = false;
    }

    @Override
    public final void onStop(Context context) {
    }
}
