/*
 * Reports a virtual currency reward. It reads an amount, a unit name and a reason from parameters
 * 0 to 2. It then calls TrackingHelper.onVirtualCurrencyReward and sends an
 * SDK_onVirtualCurrencyReward analytics event with all three values. Missing values end the call
 * before anything is recorded.
 */
package com.syvolor.paysdk.command;

import android.content.Context;
import android.text.TextUtils;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.analytics.TrackingHelper;

import java.util.HashMap;
import java.util.Map;

public class CmdonVirtualCurrencyReward extends IComandImpl {
    static String Tag;

    @Override
    public void doInvoke(InvokeParam param) {
        try {
            Tag = "CmdonVirtualCurrencyReward" ;
            LogUtil.d( Tag + "-invoke1");

            // With no context the whole body is skipped and nothing beyond the first log line is
            // written.
            if(param.getContext() != null){
                LogUtil.d( Tag + "-invoke2");

                // The amount must arrive boxed as a Double; for example, an Integer 50 fails this
                // cast, and the catch logs and drops the whole call.
                double currencyAmount = (Double) param.getParam( 0 );
                String unitName = (String) param.getParam(1) ;
                // Unit name and reason are both checked before TrackingHelper is called, so
                // tracking and the analytics event happen together or not at all.
                if( TextUtils.isEmpty( unitName ) ){
                    LogUtil.d(Tag + "-unitName-null");
                    return ;
                }

                String reason =  (String) param.getParam(2) ;
                if( TextUtils.isEmpty( reason ) ){
                    LogUtil.d(Tag + "-reason-null");
                    return ;
                }

                Context context = param.getContext() ;
                TrackingHelper.onVirtualCurrencyReward() ;
                Map<String, Object> values = new HashMap<String, Object>();
                values.put("currencyAmount", currencyAmount);
                values.put("unitName", unitName);
                values.put("reason", reason);
                AnalyticsReporter.getInstance().reportEvent(context, "SDK_onVirtualCurrencyReward", values);
            }
        }catch (Exception e){
            LogUtil.d( Tag + "-e:" + e.toString() );
        }
    }

    @Override
    public Object returnValue(String command, Object... params) {
        return null;
    }

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return true;
    }

}
