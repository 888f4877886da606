/*
 * Carries one JavaScript call: its arguments, the Android context, a result callback and whether a
 * login may be started. succeed, fail, cancel and notLoggedIn each build a JSON envelope and pass
 * its serialized text to respond. The envelope's "state" object holds a numeric code and a short
 * message, with an optional "data" field beside it. respond wraps that text as the first argument
 * of a BridgeResult and hands it to the callback; with no callback set, the reply is dropped.
 * Codes used here are 0 for success, 102 for cancel, 1000 as the default failure and 1003 for not
 * logged in.
 */
package com.syvolor.facebookActivity.web.bridge;

import android.content.Context;

import com.lanvevex.common.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js的请求
 */
public class BridgeRequest extends BridgeArgs<BridgeRequest> {
    /**
     * Defaults to false, so unless setCanLogin(true) is called, permission commands answer
     * notLoggedIn instead of starting a login.
     */
    private boolean canLogin = false;

    public static BridgeRequest create() {
        return new BridgeRequest();
    }

    /**
     * 执行命令的上下文
     */
    private Context context;

    public final BridgeRequest setContext(Context context) {
        this.context = context;
        return this;
    }

    public final Context getContext() {
        return this.context;
    }

    private ResultCallback callback;

    public final BridgeRequest setCallback(ResultCallback callback) {
        this.callback = callback;
        return this;
    }

    public final BridgeRequest setParams(String[] params) {
        // The cast makes the string array the whole varargs array, so each string becomes its own
        // argument rather than the array becoming one argument.
        return this.setArgs((Object[]) params);
    }

    public final BridgeRequest setJsCallback(JsCallback callback) {
        // A JsCallback is a ResultCallback, so this does the same as setCallback.
        return this.setCallback(callback);
    }

    private void respond(String msg) {
        if (this.callback != null) {
            BridgeResult re = null;
            // A blank message reaches the callback as null; the JSON envelopes built below are
            // never blank.
            if (!StringUtil.isBlank(msg)) {
                re = new BridgeResult();
                re.setArgs(msg);
            }
            String data = null;
            if (!StringUtil.isBlank(data)) {
                BridgeRequest dataRe = new BridgeRequest();
                dataRe.setArgs(data);
            }
            this.callback.onResult(re);
        }
    }

    public final void cancel() {
        JSONObject jsonObject = new JSONObject();

        try {
            JSONObject e = new JSONObject();
            e.put("code", 102);
            e.put("msg", "cancel");
            // Example reply: {"state":{"code":102,"msg":"cancel"}}.
            jsonObject.put("state", e);
            this.respond(jsonObject.toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    public final void fail(int errorCode, String msg) {
        try {
            JSONObject e = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", errorCode);
            // The state message is fixed as "error", and the caller's text goes into "data" only
            // when non-blank, e.g. fail(1004, "x") gives
            // {"state":{"code":1004,"msg":"error"},"data":"x"}.
            jsonObject.put("msg", "error");
            e.put("state", jsonObject);
            if (!StringUtil.isBlank(msg)) {
                e.put("data", msg);
            }
            this.respond(e.toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    public final void fail(String msg) {
        // Failures without an explicit code use 1000.
        this.fail(1000, msg);
    }

    public final void succeed() {
        this.succeed(null);
    }

    public final void succeed(JSONObject jsonObject) {
        try {
            JSONObject e = new JSONObject();
            JSONObject state = new JSONObject();
            state.put("code", 0);
            state.put("msg", "ok");
            e.put("state", state);
            if (jsonObject != null) {
                // A null object leaves out "data", giving {"state":{"code":0,"msg":"ok"}}.
                e.put("data", jsonObject);
            }

            this.respond(e.toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    public final void notLoggedIn() {
        try {
            JSONObject e = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 1003);
            jsonObject.put("msg", "not_log_in");
            e.put("state", jsonObject);
            this.respond(e.toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 运行需要登录的命令，部分命令在没有登录的情况下，直接返回错误码，提示没有登录
     */
    public final boolean isLoginAllowed() {
        return canLogin;
    }

    /**
     * 设置那些命令可以登录，不需要弹开对话框的
     */
    public final void setCanLogin(boolean canLogin) {
        this.canLogin = canLogin;
    }
}
