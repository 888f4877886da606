/*
 * Uncaught-exception handler that prints the stack trace, records a crash timestamp for the stored
 * context, logs the throwable and then hands it, with its thread, to CrashManager. getErrorLogPath
 * builds the path of error.log in the app's data directory.
 */
package com.syvolor.paysdk.uncaught;

import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.syvolor.paysdk.crash.CrashManager;

import java.io.File;

public final class UncaughtHandler implements Thread.UncaughtExceptionHandler{
    private Context context;

    public UncaughtHandler(Context context){
        this.context = context;
    }

    public static String getErrorLogPath(Context context) {
        return context.getApplicationInfo().dataDir + File.separator + "error.log";
    }

    /**
     * 收到未处理的异常时调用的接口
     *
     * @param thread 抛出未处理异常的线程
     * @param ex     未处理的异常
     */
    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        System.out.println("产生了一个未处理的异常, 但是被哥捕获了...");
        if (ex != null) {
            ex.printStackTrace();
        }
        // The timestamp is recorded before delegation, so it is saved whatever CrashManager does
        // next.
        CrashManager.recordCrashTimestamp(this.context);
        LogUtil.e(ex);
        // 扔给CrashManager做处理
        CrashManager.handleUncaughtException(ex,thread);
    }
}
