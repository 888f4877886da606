/*
 * Delivers the in-game online parameters to the listener passed as parameter 1. It wraps that
 * listener so each delivery is also reported as a game_config_return analytics event. If the
 * parameters are already available, the wrapper is called at once. Otherwise it is handed to
 * SdkCallbackManager to be called later.
 */
package com.syvolor.paysdk.command;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.OnlineParamsCallbackListener;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.config.SyvolorGameConfig;

import java.util.HashMap;
import java.util.Map;

public class GetOnlineParams extends IComandImpl {

    @Override
    public void doInvoke(final InvokeParam param) {
        final OnlineParamsCallbackListener originalListener = (OnlineParamsCallbackListener) param.getParams()[1];
        OnlineParamsCallbackListener listener = new OnlineParamsCallbackListener() {
            @Override
            public void onlineParamsCallback(Map<String, String> result) {
                try {
                    // A reporting failure is caught here, so the original listener is still called
                    // after it.
                    HashMap<String, Object> analyzeParam = new HashMap<>(result);
                    AnalyticsReporter.getInstance().reportEvent(param.getContext(), "game_config_return", analyzeParam);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                originalListener.onlineParamsCallback(result);
            }
        };
        Map<String, String> map = SyvolorGameConfig.getIngameOnlineParams(param.getContext());
        if (map != null) {
            listener.onlineParamsCallback(map);
        } else {
            // A null map means the wrapper waits in SdkCallbackManager instead of being called
            // with null.
            SdkCallbackManager.setOnlineParamsListener(listener);
        }
    }

    @Override
    public Object returnValue(String command, Object... params) {
        return null;
    }

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        // Parameter 1 must be an OnlineParamsCallbackListener; the instanceof test alone already
        // rejects null.
        return param.getParams()[1] != null && param.getParams()[1] instanceof OnlineParamsCallbackListener;
    }
}
