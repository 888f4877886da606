package com.syvolor.paysdk.command;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.LoginWithActivityCallbackListener;
import com.ralradex.paysdk.JodoLoginActivity;
import com.syvolor.paysdk.callback.SdkCallbackManager;

/**
 * The login in an activity of its own: param 0 is the LoginWithActivityCallbackListener;
 * JodoLoginActivity runs show_login_view and hands the result on to it.
 */
public class ShowLoginViewWithActivityCmd extends IComandImpl {

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return param.getContext() != null && param.getParams() != null && param.getParams().length == 1
                && param.getParam(0) instanceof LoginWithActivityCallbackListener;
    }

    @Override
    public void doInvoke(InvokeParam param) {
        Context context = param.getContext();
        SdkCallbackManager.setLoginWithActivityListener((LoginWithActivityCallbackListener) param.getParam(0));
        try {
            Intent intent = new Intent(context, JodoLoginActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public Object returnValue(String command, Object... params) {
        return null;
    }
}
