/*
 * Computes the uid from FingerInfo for the invoke context and caches it in a static field that
 * returnValue returns. Before the first invoke, returnValue gives null.
 */
package com.syvolor.paysdk.command;

import android.content.Context;

import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.paysdk.command.InvokeParam;

public class GetPuid extends IComandImpl {
    static String puid;

    @Override
    public void doInvoke(InvokeParam param) {
        Context c = param.getContext();
        puid = FingerInfo.getFinger(c).getUid(c);
    }

    @Override
    public Object returnValue(String command, Object... params) {
        return puid;
    }

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return true;
    }
}
