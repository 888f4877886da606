/*
 * Reads the pis value from SyvolorConfig on invoke and keeps it in a static field for returnValue;
 * before the first invoke, returnValue gives 100.
 */
package com.syvolor.paysdk.command;

import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.paysdk.config.SyvolorConfig;

public class GetPIS extends IComandImpl {
    static int pis = 100;

    @Override
    public void doInvoke(InvokeParam param) {
        pis = SyvolorConfig.getPis(param.getContext());
    }

    @Override
    public Object returnValue(String command, Object... params) {
        return pis;
    }

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return true;
    }
}
