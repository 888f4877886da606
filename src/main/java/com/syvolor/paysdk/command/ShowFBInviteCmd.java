package com.syvolor.paysdk.command;

import android.app.Activity;

import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.activity.invite3.FbInviteHelper;

/**
 * Opens the Facebook friend invite dialog for the current game account. The context must be an
 * Activity: the Facebook login and game request dialogs are shown from it.
 */
public class ShowFBInviteCmd extends IComandImpl {

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return param.getContext() instanceof Activity;
    }

    @Override
    public void doInvoke(final InvokeParam param) {
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FbInviteHelper.InstanceHolder.instance.startInvite(param.getContext(), null);
            }
        });
    }

    @Override
    public Object returnValue(String command, Object... params) {
        return null;
    }
}
