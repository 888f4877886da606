/*
 * Clears the SDK's login state: it reports the event to analytics, then disables SDK callbacks and
 * marks the user as logged out, and it accepts any parameters.
 */
package com.syvolor.paysdk.command;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.callback.SdkCallbackManager;

/**
 * 注销接口
 */
public class CleanLoginStateCmd extends IComandImpl {

    @Override
    protected boolean isParamCorrect(final InvokeParam param) {
        return true;
    }

    @Override
    public Object returnValue(String method, Object... params) {
        return null;
    }

    @Override
    public void doInvoke(final InvokeParam param) {
        // The analytics report runs first and outside the try, so an exception from it skips the
        // state clearing; failures in the two state calls are only logged.
        AnalyticsReporter.getInstance().reportLogInStateCleaned(param.getContext());
        try {
            SdkCallbackManager.disable();
            SdkCallbackManager.setLoggedIn(false);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
