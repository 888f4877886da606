/*
 * Collects result values into one JSONObject, keyed by the typed parameter constants, and hands it
 * as a GamiSDKResult to a callback through ThreadUtil2.runOnMainThread. Callers chain put calls
 * from newInstance and then call deliver. The JSON is wrapped only when the posted Runnable runs,
 * so it reflects the builder's state at that moment.
 */
package com.syvolor.paysdk.data;

import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.paysdk.interfaces.GamiSDKSeniorCallback;
import com.lanvevex.paysdk.model.GamiSDKResult;
import com.lanvevex.paysdk.model.GamiSDKResultParam;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkResultBuilder {
    public static final GamiSDKResultParam<Integer> CODE = new GamiSDKResultParam<Integer>("code", -1);
    public static final GamiSDKResultParam<String> MSG = new GamiSDKResultParam<String>("msg", "");
    public static final GamiSDKResultParam<Exception> EXCEPTION = new GamiSDKResultParam<Exception>("exception", null);

    public static final GamiSDKResultParam<Integer> LOGIN_FAIL_CODE = new GamiSDKResultParam<Integer>("login_fail_code", -1);
    public static final GamiSDKResultParam<Integer> ACCOUNT_TYPE = new GamiSDKResultParam<Integer>("account_type", -1);
    public static final GamiSDKResultParam<String> ACCOUNT_UID = new GamiSDKResultParam<String>("account_uid", "");
    public static final GamiSDKResultParam<String> ACCOUNT_SESSION_TOKEN = new GamiSDKResultParam<String>("account_session_token", "");
    public static final GamiSDKResultParam<String> ACCOUNT_NICK_NAME = new GamiSDKResultParam<String>("account_nick_name", "");

    JSONObject json = new JSONObject();

    public static SdkResultBuilder newInstance() {
        return new SdkResultBuilder();
    }

    /**
     * A JSONException is printed and the builder is returned unchanged, so chaining never breaks;
     * with org.json a null val removes any earlier value for that key.
     */
    public final <T> SdkResultBuilder put(GamiSDKResultParam<T> param, T val) {
        try {
            json.put(param.getKey(), val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * With a null callback nothing is posted and the collected result is dropped.
     */
    public final void deliver(final GamiSDKSeniorCallback callback) {
        if (callback != null) {
            ThreadUtil2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(GamiSDKResult.create(json));
                }
            });
        }
    }
}
