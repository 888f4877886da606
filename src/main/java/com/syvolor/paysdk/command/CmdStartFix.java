/*
 * Looks up a method from AppContextProvider and invokes it reflectively with the context; it takes
 * no parameters and returns nothing.
 */
package com.syvolor.paysdk.command;

import android.content.Context;

import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.bridge.AppContextProvider;

public class CmdStartFix extends IComandImpl {
    @Override
    public void doInvoke(InvokeParam invokeParam) {
        AppContextProvider provider = AppContextProvider.getInstance();
        Context context = invokeParam.getContext();
        try {
            // The null receiver invokes the method as static, with the context and "cmd_fixApp" as
            // its two arguments. Any exception, including a null lookup result, is printed and not
            // rethrown.
            provider.getFixMethod().invoke(null, context, "cmd_fixApp");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isParamCorrect(InvokeParam invokeParam) {
        return true;
    }

    @Override
    public Object returnValue(String name, Object... args) {
        return null;
    }
}
