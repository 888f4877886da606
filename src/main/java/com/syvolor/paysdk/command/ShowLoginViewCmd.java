package com.syvolor.paysdk.command;

import android.content.Context;

import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.paysdk.GamiAutoLoginActivity;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.LoginCallbackListener;
import com.syvolor.paysdk.SyvolorLoginDialog;
import com.syvolor.paysdk.acitivity.BaseActivity;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.config.SyvolorConfig;

/**
 * The game's login: param 0 is the LoginCallbackListener that gets the result (through
 * SdkCallbackManager.notifyLoginSuccess/notifyLoginFailed). The saved account logs in by itself
 * unless the player logged out or changed account; otherwise the login screen opens.
 */
public class ShowLoginViewCmd extends IComandImpl {

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return param.getContext() != null && param.getParams() != null && param.getParams().length == 1
                && (param.getParam(0) == null || param.getParam(0) instanceof LoginCallbackListener);
    }

    @Override
    public void doInvoke(InvokeParam param) {
        final Context context = param.getContext();
        SdkCallbackManager.setLoginListener((LoginCallbackListener) param.getParam(0));
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (SdkCallbackManager.isAutoLogin(context) && SyvolorConfig.getEnabledAutoLogin(context)) {
                    GamiAutoLoginActivity.showAutoLoginView(context);
                } else {
                    BaseActivity.PopupWindow(context, SyvolorLoginDialog.class);
                }
            }
        });
    }

    @Override
    public Object returnValue(String command, Object... params) {
        return null;
    }
}
