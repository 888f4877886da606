/*
 * Takes the first parameter as a String, stores it through SdkCallbackManager.setLastUserId and
 * logs it; the parameter check accepts any input.
 */
package com.syvolor.paysdk.command;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.paysdk.callback.SdkCallbackManager;

public class CmdSetBigUnzipFileName extends IComandImpl {
    @Override
    public void doInvoke(InvokeParam invokeParam) {
        // A non-String first parameter throws here, and so does an empty array.
        String fileName = (String) invokeParam.getParams()[0];
        SdkCallbackManager.setLastUserId(fileName);
        LogUtil.i("setBigfileName:"+fileName);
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
