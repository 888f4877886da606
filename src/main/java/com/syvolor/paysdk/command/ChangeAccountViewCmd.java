package com.syvolor.paysdk.command;

import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.paysdk.callback.SdkCallbackManager;

/**
 * Ends the current login and opens the login screen (no auto login) with the same param as
 * show_login_view: [LoginCallbackListener]. The next login turns auto login on again.
 */
public class ChangeAccountViewCmd extends IComandImpl {

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return param.getContext() != null && param.getParams() != null && param.getParams().length == 1;
    }

    @Override
    public void doInvoke(InvokeParam param) {
        SdkCallbackManager.setLoggedIn(false);
        SdkCallbackManager.setAutoLogin(param.getContext(), false);
        CommandManager.getInstance().invoke(loginKey(), param);
    }

    /** The command that opens the login screen. */
    protected String loginKey() {
        return CommandManager.COMMAND_SHOW_LOGIN_VIEW;
    }

    @Override
    public Object returnValue(String command, Object... params) {
        return null;
    }
}
