/*
 * Shows the standard login view with GamiAutoLoginActivity set to without-change mode, forwarding
 * the same InvokeParam to the login-view command; any exception is logged and dropped. returnValue
 * answers only the isLogin query, from SdkCallbackManager's login state, and returns null for any
 * other command name.
 */
package com.syvolor.paysdk.command;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.GamiAutoLoginActivity;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.paysdk.callback.SdkCallbackManager;

public class ShowLoginViewWithoutChangeCmd extends IComandImpl {

    @Override
    public Object returnValue(String command, Object... params) {
        if (command.equals("isLogin")){
            return SdkCallbackManager.isLoggedIn();
        }else {
            return null;
        }
    }


    @Override
    public void doInvoke(final InvokeParam param) {
        try {

            GamiAutoLoginActivity.setWithoutChange(true);
            CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_LOGIN_VIEW,param);

        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        // Exactly one param is accepted, and it is passed on unchanged to the login-view command.
        return (param.getParams().length==1);
    }
}
