/*
 * Forwards an achieved level, given as a String in parameter 0, to TrackingHelper.logLevelAchieved
 * together with the context. A non-String parameter or any other failure is caught and logged.
 */
package com.syvolor.paysdk.command;

import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.analytics.TrackingHelper;

public class EvCmdAchievedLevel extends IComandImpl {

    @Override
    public void doInvoke(InvokeParam param) {
        try {
            Context c = param.getContext();
            String level = (String) param.getParam(0);
            TrackingHelper.logLevelAchieved(c,level);
        } catch (Exception e) {
            LogUtil.e("EvCmdAchievedLevel-e:" + e.toString());
        }
    }

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        // Exactly one parameter is accepted.
        return (param.getParams().length == 1);
    }

    @Override
    public Object returnValue(String command, Object... params) {
        return null;
    }
}
