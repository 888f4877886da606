/*
 * Forwards a tutorial outcome, given as a Boolean in parameter 0, to
 * TrackingHelper.logTutorialCompletion together with the context. Failures are caught and logged.
 */
package com.syvolor.paysdk.command;

import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.analytics.TrackingHelper;

public class EvCmdCompletedTutorial extends IComandImpl {

    @Override
    public void doInvoke(InvokeParam param) {
        try {
            Context c = param.getContext();
            // A null or non-Boolean parameter fails the unboxing here and is only logged, so no
            // completion is tracked.
            boolean success = (Boolean) param.getParam(0);
            TrackingHelper.logTutorialCompletion(c, success);
        } catch (Exception e) {
            LogUtil.e("EvCmdCompletedTutorial-e:" + e.toString());
        }
    }

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return (param.getParams().length == 1);
    }

    @Override
    public Object returnValue(String command, Object... params) {
        return null;
    }
}
