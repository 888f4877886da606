/*
 * Validates five positional purchase parameters and reports them as SDK_onItemPurchase under the
 * keys reason, value, res_name, res_cnt and item_name. An empty text field stops the call with an
 * error log and no report, and a null context skips everything after the first log.
 */
package com.syvolor.paysdk.command;

import android.text.TextUtils;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.analytics.TrackingHelper;

import java.util.HashMap;
import java.util.Map;

public class CmdonItemPurchase extends IComandImpl {

    /**
     * Shared static log prefix, set before the try so the catch can use it.
     */
    static String Tag;


    @Override
    public void doInvoke(InvokeParam param) {
        Tag = "CmdonItemPurchase";

        LogUtil.d(Tag + "-invoke1");
        if (param.getContext() != null) {
            LogUtil.d(Tag + "-invoke2");
            try {
                // Params are read out of index order: 0 reason, 2 res_name, 1 value, 4 item_name,
                // 3 res_cnt. Each text check returns before the later params are read.
                String reason = (String) param.getParam(0);
                if (TextUtils.isEmpty(reason)) {
                    LogUtil.e(Tag + "-reason is null");
                    return;
                }

                LogUtil.d(Tag + "-invoke3");
                String res_name = (String) param.getParam(2);
                if (TextUtils.isEmpty(res_name)) {
                    LogUtil.e(Tag + "-res_name is null");
                    return;
                }

                LogUtil.d(Tag + "-invoke4");
                // The cast unboxes a Double; an Integer or null here throws, the catch logs it,
                // and the event is dropped.
                double value = (double) param.getParam(1);

                String item_name = (String) param.getParam(4);
                if (TextUtils.isEmpty(item_name)) {
                    LogUtil.e(Tag + "-item_name is null");
                    return;
                }

                LogUtil.d(Tag + "-invoke5");
                // Unboxes an Integer; any other type or null throws into the catch, so nothing is
                // reported.
                int res_cnt = (int) param.getParam(3);
                param.getContext();
                // Called with no arguments before the value map is built.
                TrackingHelper.logItemPurchase();
                Map<String, Object> values = new HashMap<String, Object>();
                values.put("reason", reason);
                values.put("value", value);
                values.put("res_name", res_name);
                values.put("res_cnt", res_cnt);
                values.put("item_name", item_name);
                AnalyticsReporter.getInstance().reportEvent(param.getContext(), "SDK_onItemPurchase", values);
            } catch (Exception e) {
                LogUtil.d(Tag + "-e:" + e.toString());
            }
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
