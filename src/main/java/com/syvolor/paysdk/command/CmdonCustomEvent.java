/*
 * Forwards a named custom event and its parameter map to AnalyticsReporter after a TrackingHelper
 * call, logging each stage and catching any exception.
 */
package com.syvolor.paysdk.command;

import android.text.TextUtils;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.analytics.TrackingHelper;

import java.util.Map;

public class CmdonCustomEvent extends IComandImpl {

    /**
     * Shared static log prefix, reassigned on every call before it is used.
     */
    static String Tag;

    @Override
    public void doInvoke(InvokeParam param) {
        try {
            Tag = "CmdonCustomEvent";

            LogUtil.d(Tag + "-invoke1");

            if (param.getContext() == null) {
                LogUtil.d(Tag + "-Context-null");
            } else {
                LogUtil.d(Tag + "-invoke2");
                // Param 0 is the event name and param 1 the parameter map; a non-String or non-Map
                // value throws ClassCastException, which the catch logs.
                String event = (String) param.getParam(0);
                @SuppressWarnings("unchecked")
                Map<String, Object> eventParam = (Map<String, Object>) param.getParam(1);

                // An empty or null name is logged and nothing is reported.
                if (TextUtils.isEmpty(event)) {
                    LogUtil.e(Tag + "-eventName is null");
                } else {
                    param.getContext();
                    // TrackingHelper gets no arguments; the event name and map go only to
                    // AnalyticsReporter.
                    TrackingHelper.logCustomEvent();
                    AnalyticsReporter.getInstance().reportEvent(param.getContext(), event, eventParam);
                    LogUtil.d(Tag + " " + event);
                }
            }
        } catch (Exception e) {
            LogUtil.e(Tag + "-e:" + e.toString());
        }
    }


    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return true;
    }

    @Override
    public Object returnValue(String cmdType, Object... param) {
        return null;
    }
}
