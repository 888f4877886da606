package com.syvolor.paysdk.command;

import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.paysdk.callback.SdkCallbackManager;

/**
 * change_account_view in an activity of its own: ends the current login, then show_login_activity
 * with the same param [LoginWithActivityCallbackListener] opens the login screen there.
 */
public class ChangeAccountActivityCmd extends IComandImpl {

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return param.getContext() != null && param.getParams() != null && param.getParams().length == 1;
    }

    @Override
    public void doInvoke(InvokeParam param) {
        SdkCallbackManager.setLoggedIn(false);
        SdkCallbackManager.setAutoLogin(param.getContext(), false);
        CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_LOGIN_ACTIVITY, param);
    }

    @Override
    public Object returnValue(String command, Object... params) {
        return null;
    }
}
