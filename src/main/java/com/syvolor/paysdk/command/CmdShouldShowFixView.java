/*
 * Asks AppContextProvider whether the fix view should be shown and caches the answer in a static
 * flag, which returnValue hands back.
 */
package com.syvolor.paysdk.command;

import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.bridge.AppContextProvider;

public class CmdShouldShowFixView extends IComandImpl {
    /**
     * Static, so it is shared by all instances; it reads false until some doInvoke has run.
     */
    static boolean shoulShow = false;
    @Override
    public void doInvoke(InvokeParam invokeParam) {
        AppContextProvider provider = AppContextProvider.getInstance();
        invokeParam.getContext();
        shoulShow = provider.shouldShowFixView();
    }

    @Override
    protected boolean isParamCorrect(InvokeParam invokeParam) {
        return true;
    }

    @Override
    public Object returnValue(String name, Object... args) {
        return shoulShow;
    }
}
