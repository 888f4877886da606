/*
 * Forwards an event and its data to ReportApi.report, adding the caller's own package name as the
 * last argument.
 */
package com.syvolor.shares.net.shares;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

public final class TaskLauncher {
    private static ThreadPoolExecutor executor = null;

    public static void launch(Context context, String event, String data) {
        ReportApi.report(context, event, data, context.getPackageName());
    }
}
