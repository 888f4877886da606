package com.syvolor.paysdk.command;

import com.lanvevex.paysdk.command.CommandManager;

/**
 * change_account_view in an activity of its own: ends the current login, then show_login_activity
 * with the same param [LoginWithActivityCallbackListener] opens the login screen there.
 */
public class ChangeAccountActivityCmd extends ChangeAccountViewCmd {

    @Override
    protected String loginKey() {
        return CommandManager.COMMAND_SHOW_LOGIN_ACTIVITY;
    }
}
