/*
 * Starts an upload through RecULService and keeps the outcome in a static field, which returnValue
 * reports for any command name.
 */
package com.syvolor.paysdk.command;

import android.util.Log;

import com.lanvevex.paysdk.RecULService;
import com.lanvevex.paysdk.command.InvokeParam;

public class RecULCmd extends IComandImpl {

    /**
     * Holds -100 until doInvoke runs. After that it holds -200 for a missing context, -300 when
     * startUpload throws, or otherwise the value startUpload returns. Being static, it is shared
     * across instances and keeps the last run's value.
     */
    static int result = -100;

    @Override
    public Object returnValue(String command, Object... params) {
        return result;
    }

    @Override
    public void doInvoke(final InvokeParam param) {

        Log.e("djtest","RecULCmd");

        if (param.getContext() == null){
            result = -200;
            return;
        }

        try {
            result = RecULService.startUpload(param.getContext(),"","");
        }catch (Exception e){
            result = -300;
        }

    }

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return true;
    }
}
