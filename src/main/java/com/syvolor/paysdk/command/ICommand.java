package com.syvolor.paysdk.command;

import com.lanvevex.paysdk.command.InvokeParam;

/**
 * One command of CommandManager: invoke runs it, returnValue answers a named query.
 */
public interface ICommand {
    void invoke(InvokeParam param);

    Object returnValue(String key, Object... params);
}
