/*
 * Unzips extra resource files on the main thread, choosing the form by how many arguments it gets.
 * With two or four arguments, it first reads a preference flag keyed by the app's version code. If
 * the flag is set, it skips the unzip and sends message 201 straight to the game's handler. If
 * not, it unzips through UnzipManager using a wrapping handler that sets the flag on success. With
 * three arguments it hands everything to PayFlow.unzipResources, with no flag and no null-handler
 * check.
 */
package com.syvolor.paysdk.command;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanvevex.common.system.PackageUtil2;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.model.UnzipInfo;
import com.stone.brand.BrandConfig;
import com.syvolor.paysdk.func.PayFlow;
import com.syvolor.paysdk.func.UnzipManager;

public class UnzipExtResourceFiles2SpecificFolderCmd extends IComandImpl {

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        // An array of five or more entries passes this check but matches no case in doInvoke, so
        // nothing runs for it.
        return param.getParams().length >= 2;
    }

    @Override
    public void doInvoke(final InvokeParam param) {
        // When called off the main thread, it queues the same call on the main thread and returns.
        // The re-run then passes this check and goes on.
        if (!ThreadUtil2.isMainThread()) {
            ThreadUtil2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    doInvoke(param);
                }
            });
            return;
        }
        LogUtil.d("UnzipExtResourceFiles2SpecificFolderCmd.invoke 1");
        Object[] objs = param.getParams();
        Context ctx = param.getContext();
        LogUtil.d("UnzipExtResourceFiles2SpecificFolderCmd.invoke 2");
        // The argument count selects the form. Each entry is cast by position, so entries of the
        // wrong type throw ClassCastException.
        switch(objs.length) {
            case 2: {
                UnzipInfo unzipInfo = (UnzipInfo) objs[0];
                Handler h = (Handler) objs[1];
                LogUtil.d(BrandConfig.channelName + " unzip, isMainThread=" + ThreadUtil2.isMainThread());
                // A null handler ends the call quietly, since no result could be delivered.
                if (h == null) {
                    LogUtil.e("game unzip, handler is null");
                    return;
                }
                // The key includes the version code, so version 12 reads "hasUnizp_12" and an
                // updated app unzips once again.
                int vc = PackageUtil2.getVersionCode(ctx);
                if (!PrefsUtil.getDefaultBoolean(ctx, "hasUnizp_" + vc, false)) {
                    // The flag is written when the unzip reports success, so after that any later
                    // call for this version code goes straight to message 201.
                    UnzipManager.startUnzip(ctx, unzipInfo, flagOnSuccess(ctx, "hasUnizp_" + vc, h));
                } else {
                    // This sends 201 with arg1 0, the same message a successful unzip produces. It
                    // goes to h directly, not through the wrapper, because the flag is already
                    // set.
                    h.sendMessage(h.obtainMessage(201, 0, 0));
                }
                break;
            }
            case 3: {
                Handler h = (Handler) objs[2];
                PayFlow.unzipResources(ctx, (String) objs[0], (Boolean) objs[1], h);
                break;
            }
            case 4: {
                String filePath = (String) objs[0];
                // Both Booleans must be non-null, because unboxing null throws
                // NullPointerException.
                boolean unzipOffset = (Boolean) objs[1];
                boolean recoverResos = (Boolean) objs[2];
                Handler h = (Handler) objs[3];
                LogUtil.d(BrandConfig.channelName + " unzip, isMainThread=" + ThreadUtil2.isMainThread());
                if (h == null) {
                    LogUtil.e("game unzip, handler is null");
                    return;
                }
                int vc = PackageUtil2.getVersionCode(ctx);
                if (!PrefsUtil.getDefaultBoolean(ctx, "hasUnizp_" + vc, false)) {
                    UnzipManager.startUnzipToPath(ctx, filePath, unzipOffset, recoverResos, flagOnSuccess(ctx, "hasUnizp_" + vc, h));
                } else {
                    h.sendMessage(h.obtainMessage(201, 0, 0));
                }
                break;
            }
        }
        LogUtil.d("UnzipExtResourceFiles2SpecificFolderCmd.invoke 3");
    }

    /** Hands each message on to the game's handler, and records the unzip once it succeeds (201, 0). */
    private static Handler flagOnSuccess(final Context ctx, final String key, final Handler h) {
        // The wrapper uses the game handler's looper, so its handleMessage runs on the same thread
        // h would use.
        return new Handler(h.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 201 && msg.arg1 == 0) {
                    PrefsUtil.putDefaultBoolean(ctx, key, true);
                }
                // dispatchMessage runs h's handling right away on this thread instead of posting
                // the message again. This way the flag is written before the game sees the result.
                h.dispatchMessage(msg);
            }
        };
    }

    @Override
    public Object returnValue(String serviceName, Object... params) {
        // No value is returned for any service name.
        return null;
    }
}
