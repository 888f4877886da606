/*
 * Tells TrackingHelper that content was viewed, passing only the invoke context. Any failure is
 * caught and logged.
 */
package com.syvolor.paysdk.command;

import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.analytics.TrackingHelper;

public class EvCmdViewGoods extends IComandImpl {

    @Override
    public void doInvoke(InvokeParam param) {
        try {
            Context c = param.getContext();
            TrackingHelper.logContentView(c);
        } catch (Exception e) {
            LogUtil.e("EvCmdViewGoods-e:" + e.toString());
        }

    }

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        // No parameters are read, so any parameter list is accepted.
        return true;
    }

    @Override
    public Object returnValue(String command, Object... params) {
        return null;
    }
}
