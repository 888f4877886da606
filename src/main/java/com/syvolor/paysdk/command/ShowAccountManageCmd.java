package com.syvolor.paysdk.command;

import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;

/**
 * The account management page is the user center: the same as command_open_user_center.
 */
public class ShowAccountManageCmd extends IComandImpl {

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return param.getContext() != null;
    }

    @Override
    public void doInvoke(InvokeParam param) {
        CommandManager.getInstance().invoke(CommandManager.COMMAND_USER_CENTER, param);
    }

    @Override
    public Object returnValue(String command, Object... params) {
        return null;
    }
}
