/*
 * Sends the map passed as second parameter to AppsFlyer as an af_level_achieved event.
 */
package com.syvolor.paysdk.command;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;

import java.util.Map;

public class AppsflyTrackEventCmd extends IComandImpl {

    @Override
    protected boolean isParamCorrect(InvokeParam invokeParam) {
        // Exactly two params are required; only the second, the event-value map, is read.
        return invokeParam.getParams().length == 2;
    }

    @Override
    public void doInvoke(InvokeParam invokeParam) {
        try {
            LogUtil.d("SpecialInitCmd.invoke 2");
            Context context = invokeParam.getContext();
            Object[] objects=invokeParam.getParams();
            // A second param that is not a Map throws ClassCastException, which the empty catch
            // swallows, so no event is sent.
            Map eventValues =  (Map) invokeParam.getParams()[1];
            AppsFlyerLib.getInstance().trackEvent(context,"af_level_achieved",eventValues);
        }catch (Exception e){

        }

    }

    @Override
    public Object returnValue(String key, Object... parmas) {
        return null;
    }
}
