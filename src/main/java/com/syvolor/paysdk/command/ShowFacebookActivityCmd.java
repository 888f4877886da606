/*
 * Shows the Facebook activity screen on the main thread, re-posting itself when called from
 * another thread. When PayFlow is not initialized or the context is not an Activity, it shows a
 * toast taken from resources and stops. Otherwise it stores the FacebookGiftListener from slot 0
 * in SdkCallbackManager and asks FacebookActivityController to show the screen in that Activity.
 */
package com.syvolor.paysdk.command;

import android.app.Activity;
import android.widget.Toast;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.FacebookGiftListener;
import com.syvolor.facebookActivity.FacebookActivityController;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.func.PayFlow;

public class ShowFacebookActivityCmd extends IComandImpl {

    @Override
    public Object returnValue(String command, Object... params) {
        return null;
    }


    @Override
    public void doInvoke(final InvokeParam param) {
        // Posts the command again to the main thread and returns, so the checks below are only
        // reached on the main thread.
        if (!ThreadUtil2.isMainThread()) {
            LogUtil.e("game, ShowFacebookActivityCmd required run on mainThread");
            ThreadUtil2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    invoke(param);
                }
            });
            return;
        }
        if (!PayFlow.initialized) {
            Toast.makeText(param.getContext(),
                    ResourceUtil2.getString(param.getContext(), "witchsplay_init_fail_with_facebook_activity", ""),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!(param.getContext() instanceof Activity)) {
            Toast.makeText(param.getContext(),
                    ResourceUtil2.getString(param.getContext(), "witchsplay_facebook_activity", ""),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        LogUtil.d("ShowPayViewCmd.invoke 1");

        SdkCallbackManager.setGiftListener((FacebookGiftListener) param.getParams()[0]);

        FacebookActivityController.getInstance(param.getContext()).show((Activity) param.getContext());
    }

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        // Exactly one param, the gift listener, is accepted.
        return (param.getParams().length==1);
    }
}
