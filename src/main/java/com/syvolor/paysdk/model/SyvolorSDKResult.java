/*
 * Wraps a JSONObject as a typed key-value result. Each SyvolorSDKResultParam constant pairs a JSON
 * key with a default value. get() casts the stored value to the param's type or falls back to that
 * default, and add() stores a value and returns this so calls can chain. create() wraps the
 * caller's JSONObject by reference, so add() writes into that same object.
 */
package com.syvolor.paysdk.model;

import android.graphics.Bitmap;

import com.syvolor.common.IPublic;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装SDK通用返回结果。
 */
public class SyvolorSDKResult implements IPublic {

    /**
     * 成功操作
     */
    public static final int CODE_SUCCEED = 0;
    /**
     * 失败操作
     */
    public static final int CODE_FAIL = 1;
    /**
     * 取消操作
     */
    public static final int CODE_CANCEL = 2;

    /**
     * 启动
     */
    public static final int CODE_START = 3;

    /*
     * 约定好常用的返回字段
     */

    //整个结果的状态码
    public static final SyvolorSDKResultParam<Integer> CODE = new SyvolorSDKResultParam<Integer>("code", -1);
    // 结果描述
    public static final SyvolorSDKResultParam<String> MSG = new SyvolorSDKResultParam<String>("msg", "");
    //异常类
    public static final SyvolorSDKResultParam<Exception> EXCEPTION = new SyvolorSDKResultParam<Exception>("exception", null);

    //登录失败状态码
    public static final SyvolorSDKResultParam<Integer> LOGIN_FAIL_CODE = new SyvolorSDKResultParam<Integer>("login_fail_code", -1);

    //登录失败状态码
    public static final int LOGIN_FAIL_CODE_NORMAL_FAIL = 1;//登录失败状态码，普通失败
    public static final int LOGIN_FAIL_CODE_NORMAL_FORBIDDEN = 2;//登录失败状态码，被禁止

    //登录用户类型
    public static final SyvolorSDKResultParam<Integer> ACCOUNT_TYPE = new SyvolorSDKResultParam<Integer>("account_type", -1);

    //用户唯一标识
    public static final SyvolorSDKResultParam<String> ACCOUNT_UID = new SyvolorSDKResultParam<String>("account_uid", "");

    //用户SessionToken
    public static final SyvolorSDKResultParam<String> ACCOUNT_SESSIONTOKEN = new SyvolorSDKResultParam<String>("account_session_token", "");

    //用户昵称
    public static final SyvolorSDKResultParam<String> ACCOUNT_NICK_NAME = new SyvolorSDKResultParam<String>("account_nick_name", "");

    //注册确认图片
    public static final SyvolorSDKResultParam<Bitmap> BITMAP_SYVOLOR_SDK_RESULT_PARAM = new SyvolorSDKResultParam<Bitmap>("register_confirm_bitmap", null);

    //登录的账号名
    public static final SyvolorSDKResultParam<String> LOGIN_ACCOUNT = new SyvolorSDKResultParam<String>("login_account", "");

    //登录的历史记录
    public static final SyvolorSDKResultParam<LinkedHashMap<String, String>> LOGIN_HISTORY = new SyvolorSDKResultParam<LinkedHashMap<String, String>>("login_history", null);


    /**
     * The constructor replaces this initial object. If the constructor receives null, every get()
     * falls back to defaults, while add() throws NullPointerException, because its catch handles
     * only JSONException.
     */
    JSONObject jobResult = new JSONObject();

    /**
     * This constructor is package-private, so outside code uses create().
     */
    SyvolorSDKResult(JSONObject innerJob) {
        this.jobResult = innerJob;
    }

    public <T> T get(SyvolorSDKResultParam<T> key) {
        T result;
        try {
            // The cast is unchecked, so a stored value of another type fails later as
            // ClassCastException at the caller. A missing key makes JSONObject.get throw, and the
            // catch returns the default; for example, get(CODE) on an empty result gives -1.
            result = (T) jobResult.get(key.getKey());
        } catch (Exception e) {
            // A null key also lands here, through key.getKey(), and yields null.
            result = key != null ? key.getDefaultValue() : null;
        }
        return result;
    }


    public <T> SyvolorSDKResult add(SyvolorSDKResultParam<T> key, T obj) {
        try {
            // JSONObject.put with a null value removes the key, so add(MSG, null) makes a later
            // get(MSG) return "".
            jobResult.put(key.getKey(), obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public static SyvolorSDKResult create(JSONObject innerJob) {
        return new SyvolorSDKResult(innerJob);
    }

}
