/*
 * Wraps an optional SimpleCallback for an environment readiness check. Each outcome is passed on
 * to that callback, written to the log and reported as a HuaweiPay_isEnvReady analytics event.
 */
package com.syvolor.paysdk.wallet.huawei;

import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.wallet.huawei.callback.SimpleCallback;

import java.util.HashMap;
import java.util.Map;

final class EnvCheckCallback implements SimpleCallback {
    final SimpleCallback callback;
    final Context context;

    EnvCheckCallback(SimpleCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onSuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
        LogUtil.i("HuaweiPayManager-isEnvReady, success");
        Map errorMsg = new HashMap();
        errorMsg.put("Msg", "isEnvReady");
        // On success the isEnvReady entry holds the boolean true.
        errorMsg.put("isEnvReady", true);
        AnalyticsReporter.getInstance().reportEvent(this.context, "HuaweiPay_isEnvReady", errorMsg);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onFailure(Exception e) {
        LogUtil.e("HuaweiPayManager-isEnvReady-失败原因：" + e.getMessage());
        if (callback != null) {
            callback.onFailure(e);
        }
        Map errorMsg = new HashMap();
        errorMsg.put("Msg", "isEnvReady");
        // On failure the same entry holds a string, "false-" followed by the exception message, so
        // readers of this event must accept both a boolean and a string.
        errorMsg.put("isEnvReady", "false-" + e.getMessage());
        AnalyticsReporter.getInstance().reportEvent(this.context, "HuaweiPay_isEnvReady", errorMsg);
    }
}
