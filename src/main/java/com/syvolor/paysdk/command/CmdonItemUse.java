/*
 * Reports an item-use event, SDK_onItemUse, with the item name and count taken from params 0 and
 * 1, logging each stage.
 */
package com.syvolor.paysdk.command;

import android.text.TextUtils;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.analytics.TrackingHelper;

import java.util.HashMap;
import java.util.Map;

public class CmdonItemUse extends IComandImpl {

    static String Tag;


    @Override
    public void doInvoke(InvokeParam param) {
        try {
            Tag = "CmdonItemUse";

            LogUtil.d(Tag + "-invoke1");
            if (param.getContext() != null) {
                LogUtil.d(Tag + "-invoke2");
                String itemName = (String) param.getParam(0);

                LogUtil.d(Tag + "-invoke3");
                // The count is unboxed before the name check, so a null or non-Integer count
                // throws into the catch even when the name is valid.
                int itemCount = (int) param.getParam(1);

                // An empty name returns without reporting and is logged only at debug level.
                if (TextUtils.isEmpty(itemName)) {
                    LogUtil.d(Tag + "-itemName is null");
                    return;
                }
                param.getContext();
                TrackingHelper.logItemUse();
                Map<String, Object> values = new HashMap<String, Object>();
                values.put("itemName", itemName);
                values.put("itemCount", itemCount);
                AnalyticsReporter.getInstance().reportEvent(param.getContext(), "SDK_onItemUse", values);
            }
        } catch (Exception e) {
            LogUtil.d(Tag + "-e:" + e.toString());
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
