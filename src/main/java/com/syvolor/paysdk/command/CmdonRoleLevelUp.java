/*
 * Reports a role level-up. It needs a context, a non-empty role name in parameter 0 and an Integer
 * level in parameter 1. It then calls TrackingHelper.onRoleLevelUp and sends an SDK_onRoleLevelUp
 * analytics event holding the name and level.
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

public class CmdonRoleLevelUp extends IComandImpl {
    static String Tag;
    @Override
    public void doInvoke(InvokeParam param) {
        try {
            Tag = "CmdonRoleLevelUp" ;
            LogUtil.d(Tag + "-invoke1");
            if (param.getContext() == null) {
                LogUtil.d(Tag + "-Context-null");
                return;
            }

            String roleName = (String) param.getParam(0);
            // An empty role name ends the call before any tracking or reporting.
            if (TextUtils.isEmpty(roleName)) {
                LogUtil.d(Tag + "-roleName-null");
                return;
            }
            // A missing or non-Integer level throws here, before TrackingHelper is called, so
            // nothing is tracked and the catch logs the error.
            int nLevel = (Integer) param.getParam(1);
            Context context = param.getContext();
            TrackingHelper.onRoleLevelUp() ;
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("roleName", roleName);
            values.put("level", nLevel);
            AnalyticsReporter.getInstance().reportEvent(context, "SDK_onRoleLevelUp", values);
        }catch (Exception e){
            LogUtil.e(Tag + "-e:" + e.toString()) ;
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
