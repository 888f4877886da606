/*
 * Shows the daily activity invite from the DailyActivityDialog singleton, using the caller's
 * context.
 */
package com.syvolor.paysdk.command;

import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.x.activity.daily.DailyActivityDialog;

public class ShowSocialActivityCmd extends IComandImpl {


    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        // Only a non-null context is required; other parameters are ignored.
        return !(param.getContext() == null);
    }

    @Override
    public void doInvoke(final InvokeParam param) {
        // The dialog is always routed through runOnMainThread, whatever thread the caller is on.
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DailyActivityDialog.getInstance().showInvite(param.getContext());
            }
        });
    }

    @Override
    public Object returnValue(String method, Object... params) {
        return null;
    }
}
