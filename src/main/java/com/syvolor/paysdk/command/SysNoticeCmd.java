/*
 * Opens the system notice screen after reporting an "SDK_open_sys_notice" analytics event tagged
 * from=cmd.
 */
package com.syvolor.paysdk.command;

import android.content.Context;

import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.SyvolorSysNoticeActivity;

import java.util.HashMap;
import java.util.Map;

public class SysNoticeCmd extends IComandImpl {


    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return true;
    }

    @Override
    public void doInvoke(final InvokeParam param) {
        // A null context ends the call silently.
        if (param.getContext() == null)
            return;
        final Context ctx = param.getContext();
        try {
            Map<String, Object> attrib=new HashMap<>();
            attrib.put("from", "cmd");
            // Reporting runs before show inside the same try, so an exception while reporting
            // stops the screen from opening and is only printed.
            AnalyticsReporter.getInstance().reportEvent(ctx, "SDK_open_sys_notice",attrib);
            SyvolorSysNoticeActivity.show(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public Object returnValue(String method, Object... params) {
        return null;
    }
}
