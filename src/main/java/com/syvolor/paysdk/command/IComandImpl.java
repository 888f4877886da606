package com.syvolor.paysdk.command;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.debugInfo.DebugInfoStore;

/**
 * Base of every command: counts the calls, runs doInvoke only when isParamCorrect accepts the
 * params. The counts are shown by DebugInfoActivity for the classes registered here.
 */
public abstract class IComandImpl implements ICommand {
    private int callTimes;
    private int paramCorrectTimes;

    @Override
    public void invoke(InvokeParam param) {
        callTimes++;
        DebugInfoStore.registerCallClass(getClass());
        if (isParamCorrect(param)) {
            paramCorrectTimes++;
            doInvoke(param);
        } else {
            LogUtil.e("param incorrect: " + getClass().getSimpleName());
        }
    }

    protected abstract boolean isParamCorrect(InvokeParam param);

    public abstract void doInvoke(InvokeParam param);

    public int getCallTimes() {
        return callTimes;
    }

    public int getParamCorrectTimes() {
        return paramCorrectTimes;
    }
}
