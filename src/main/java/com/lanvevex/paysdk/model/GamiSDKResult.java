/*
 * Wraps a JSONObject as a result record that is read and written through typed GamiSDKResultParam
 * keys. Each static key pairs a JSON name with a fallback: get returns that fallback when the name
 * is absent, and add chains writes into the same object. Outside this package, instances come from
 * create, because the constructor is package-private.
 */
package com.lanvevex.paysdk.model;

import android.graphics.Bitmap;

import com.lanvevex.common.IPublic;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GamiSDKResult implements IPublic {

    /**
     * Values stored under CODE. Reading CODE gives -1 when no code was added.
     */
    public static final int CODE_FAIL = 1;
    public static final int CODE_SUCCEED = 0;
    public static final int CODE_CANCEL = 2;
    public static final int CODE_START = 3;
    public static final GamiSDKResultParam<Integer> CODE = new GamiSDKResultParam<Integer>("code"
            , -1
    );
    public static final GamiSDKResultParam<String> MSG = new GamiSDKResultParam<String>("msg"
            , ""
    );
    public static final GamiSDKResultParam<Exception> EXCEPTION = new GamiSDKResultParam<Exception>("exception"
            , null
    );
    /**
     * Values stored under LOGIN_FAIL_CODE, which reads -1 when unset.
     */
    public static final int LOGIN_FAIL_CODE_NORMAL_FAIL = 1;
    public static final int LOGIN_FAIL_CODE_NORMAL_FORBIDDEN = 2;
    public static final GamiSDKResultParam<Integer> LOGIN_FAIL_CODE = new GamiSDKResultParam<Integer>("login_fail_code"
            , -1
    );

    public static final GamiSDKResultParam<Integer> ACCOUNT_TYPE = new GamiSDKResultParam<Integer>("account_type"
            , -1
    );
    public static final GamiSDKResultParam<String> ACCOUNT_UID = new GamiSDKResultParam<String>("account_uid"
            , ""
    );
    public static final GamiSDKResultParam<String> ACCOUNT_SESSIONTOKEN = new GamiSDKResultParam<String>("account_session_token"
            , ""
    );
    public static final GamiSDKResultParam<String> ACCOUNT_NICK_NAME = new GamiSDKResultParam<String>("account_nick_name"
            , ""
    );

    public static final GamiSDKResultParam<Bitmap> BITMAP_SYVOLOR_SDK_RESULT_PARAM = new GamiSDKResultParam<> ("register_confirm_bitmap"
            , null
    );
    public static final GamiSDKResultParam<String> LOGIN_ACCOUNT = new GamiSDKResultParam<>("login_account",
            "");
    public static final GamiSDKResultParam<LinkedHashMap<String, String>> LOGIN_HISTORY = new GamiSDKResultParam<LinkedHashMap<String, String>> ("login_history", null);


    JSONObject jobResult = new JSONObject();

    /**
     * Keeps the given object itself rather than a copy, so later add calls write into the caller's
     * JSONObject.
     */
    GamiSDKResult(JSONObject job) {
        this.jobResult = job;
    }

    public <T> T get(GamiSDKResultParam<T> paramName) {
        Object obj;
        try {

            // JSONObject.get throws when the name is missing, which sends control to the fallback.
            // For example, reading MSG from an empty object yields "".
            obj = jobResult.get(paramName.getKey());

        } catch (Exception e) {
            // A null paramName throws on getKey above and ends up here, which returns null.
            obj = paramName != null ? paramName.getDefaultValue() : null;
        }

        // Unchecked cast: if the stored value has another type, the ClassCastException surfaces
        // where the caller uses the result, not here.
        return (T) obj;
    }

    /**
     * 可以支持的类型由内部若干 PutMethod 决定
     */
    public <T> GamiSDKResult add(GamiSDKResultParam<T> key, T value) {
        try {
            // In org.json, putting a null value removes the name, so a later get returns the key's
            // fallback.
            jobResult.put(key.getKey(), value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns this even after a failed put, so chained calls keep going. Only JSONException is
        // caught, and any other exception propagates.
        return this;
    }


    public static GamiSDKResult create(JSONObject job) {
        return new GamiSDKResult(job);
    }
}
