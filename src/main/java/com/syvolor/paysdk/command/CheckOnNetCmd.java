/*
 * Runs a network environment check for the SDK and stores its outcome in two static flags, which
 * other code reads through isAfterCheck and isSafe. doInvoke checks that exactly one
 * CheckOnNetListener was passed and shows a loading dialog. It then builds a NetCheckCallback and
 * calls its onSafe branch directly, so the listener receives 0 on the main thread.
 * NewCountDownCheck is the networked path: on a new thread it builds a signed, AES-encrypted
 * request, tries up to three times, decrypts and validates the reply, and maps the result onto the
 * same callback. Each callback branch moves to the main thread before it touches dialogs, the host
 * switch or the listener.
 */
package com.syvolor.paysdk.command;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.AesCipher;
import com.lanvevex.common.system.StringCodec;
import com.lanvevex.common.system.FileDigest;
import com.lanvevex.common.system.PackageUtil2;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.CheckOnNetListener;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.DialogHelper;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.util.KeyDecoder;
import com.syvolor.util.NetRequest;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOnNetCmd extends IComandImpl {

    /**
     * Set to true each time a safe or unsafe outcome is handled; this class never sets it back to
     * false.
     */
    private static boolean afterCheck = false;

    /**
     * Starts as true, so isSafe reports safe before any check finishes; onSafe and onUnsafe
     * overwrite it, but onError leaves it unchanged.
     */
    private static boolean isSafe = true;

    @Override
    protected boolean isParamCorrect(final InvokeParam param) {
        // Needs exactly one argument, and it must be a CheckOnNetListener; with anything else
        // doInvoke does nothing and never calls the listener.
        return param.getParams() != null && param.getParams().length == 1
                && param.getParam(0) instanceof CheckOnNetListener;
    }

    @Override
    public void doInvoke(final InvokeParam param) {
        LogUtil.d("CheckOnNet 0");
        if (isParamCorrect(param)) {
            LogUtil.d("CheckOnNet 1");
            // Every callback branch dismisses this loading dialog, and onError does so before it
            // shows the retry prompt.
            DialogHelper.showLoading(param.getContext());

            final CheckOnNetListener listener = (CheckOnNetListener) param.getParam(0);
            LogUtil.d("CheckOnNet 2");
            final NetCheckCallback netCheckCallback = new NetCheckCallback() {
                @Override
                public final void onSafe() {
                    LogUtil.d("CheckOnNet 3");
                    // isSafe is written on the calling thread before the main-thread task runs, so
                    // a reader can see the new value before the listener is notified.
                    isSafe = true;
                    ThreadUtil2.runOnMainThread(new Runnable() {
                        @Override
                        public final void run() {
                            // A safe result selects the primary host and the unsafe branch selects
                            // the alternate one, so the latest outcome decides which host later
                            // requests use.
                            UrlConfig.useAlternateHost = false;

                            DialogHelper.dismissLoading();

                            afterCheck(param.getContext());

                            listener.CONCallback(0);
                        }
                    });
                }

                @Override
                public final void onUnsafe() {
                    isSafe = false;
                    LogUtil.d("CheckOnNet 4");
                    ThreadUtil2.runOnMainThread(new Runnable() {
                        @Override
                        public final void run() {
                            UrlConfig.useAlternateHost = true;

                            DialogHelper.dismissLoading();

                            afterCheck(param.getContext());

                            // 101 is passed for an unsafe environment, while onError never calls
                            // the listener and only shows a dialog.
                            listener.CONCallback(101);
                        }
                    });
                }

                @Override
                public final void onError(final Exception e) {
                    LogUtil.e("CheckOnNet error");
                    e.printStackTrace();
                    ThreadUtil2.runOnMainThread(new Runnable() {
                        @Override
                        public final void run() {
                            DialogHelper.dismissLoading();
                            // The dialog cannot be cancelled, so the confirm button is the only
                            // way out; it runs doInvoke again with the same param, which shows the
                            // loading dialog again and builds a new callback.
                            final AlertDialog.Builder builder = new AlertDialog.Builder(
                                    param.getContext());
                            builder.setMessage(
                                    ResourceUtil2.getString(
                                            param.getContext(), "witchsplay_check_resource_no_network", ""));
                            builder.setPositiveButton(
                                    ResourceUtil2.getString(
                                            param.getContext(), "witchsplay_sys_notice_confirm", ""),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(
                                                final DialogInterface dialog, final int which) {
                                            ThreadUtil2.runOnMainThread(
                                                    new Runnable() {
                                                        @Override
                                                        public final void run() {
                                                            dialog.dismiss();
                                                            doInvoke(param);
                                                        }
                                                    });
                                        }
                                    });
                            builder.setCancelable(false);
                            builder.create().show();
                        }
                    });
                }
            };
            LogUtil.d("CheckOnNet 5");
            // The safe branch is called directly instead of going through NewCountDownCheck, so
            // this path sends no request and the listener always receives 0.
            netCheckCallback.onSafe();
            LogUtil.d("CheckOnNet 6");
        }
    }

    @Override
    public Object returnValue(final String method, final Object... params) {
        return null;
    }

    /**
     * Sends the environment check request in a background thread and reports the result to the callback.
     */
    public void NewCountDownCheck(final Context context, final NetCheckCallback netCheckCallback) {
        LogUtil.d("CheckOnNet 6");
        // All network work, including the sleeps between retries, runs on this worker thread, and
        // the callback is called from it too, which is why the callback code posts to the main
        // thread.
        ThreadUtil2.runInNewThread(new Runnable() {

            @Override
            public void run() {
                LogUtil.d("CheckOnNet do 0");
                LogUtil.d("CheckOnNet do 1");
                String spn = context.getPackageName();
                // svc is the app's own versionCode as a string.
                String svc =
                        String.valueOf(
                                PackageUtil2.getInstalledPackageInfo(context, spn).versionCode);
                long ts = System.currentTimeMillis();

                LogUtil.d("CheckOnNet do 2");
                JSONObject rootJson = new JSONObject();
                try {
                    // The request has the shape {cmd:1001, body:{spn, svc, vacv, crcv, crcm, ts,
                    // en_uinfo, sign}}.
                    rootJson.put("cmd", 1001);
                    JSONObject bodyJson = new JSONObject();
                    rootJson.put("body", bodyJson);

                    JSONObject uiJson = new JSONObject(FingerInfo.getFinger(context).toJson());
                    // A TreeMap keeps its keys sorted, so getSign joins them in the same
                    // alphabetical order no matter what order they were added in.
                    TreeMap<String, String> paramMap = new TreeMap<String, String>();

                    bodyJson.put("spn", spn);
                    paramMap.put("spn", spn);

                    bodyJson.put("svc", svc);
                    paramMap.put("svc", svc);

                    bodyJson.put("vacv", 0);
                    paramMap.put("vacv", "0");

                    bodyJson.put("crcv", 0);
                    paramMap.put("crcv", "0");

                    // crcm is empty, so getSign skips it, but it is still sent in the body.
                    bodyJson.put("crcm", "");
                    paramMap.put("crcm", "");

                    bodyJson.put("ts", ts);
                    paramMap.put("ts", String.valueOf(ts));

                    // The signature is computed before en_uinfo is added, so the fingerprint is
                    // sent but not signed; the signed string comes out as
                    // crcv=0&spn=...&svc=...&ts=...&vacv=0&.
                    String sign = getSign(paramMap);

                    bodyJson.put("en_uinfo", uiJson);
                    paramMap.put("en_uinfo", uiJson.toString());

                    bodyJson.put("sign", sign);
                } catch (JSONException e) {
                    // A JSON failure is only printed; the partly built rootJson is still
                    // serialized and sent.
                    e.printStackTrace();
                }

                LogUtil.d("CheckOnNet do 3");

                String json = rootJson.toString();

                LogUtil.d("djtest CheckOnNet:" + StringCodec.encodeBytes(json.getBytes()));

                try {
                    // If encryption fails, json is still the plain request and is sent as it is.
                    AesCipher aes = new AesCipher(KeyDecoder.decode("wszfzzpjcmjl72av"));

                    json = aes.encrypt(json);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Replies are decrypted with a separate key; if this cipher cannot be built,
                // recvAes stays null and the raw reply is parsed as it is.
                AesCipher recvAes = null;
                try {
                    recvAes =
                            new AesCipher(
                                    KeyDecoder.decode("avmjl72wszfzzpjc"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                LogUtil.d("CheckOnNet do 4");
                String response = null;
                Exception checkException = null;
                // Up to three attempts. An attempt counts only if the send does not throw, the
                // reply is not blank and checkResponse accepts it; a rejected reply is set to null
                // so it cannot survive a later failure. Between attempts the thread sleeps (i + 1)
                // * 2000 ms, which is 2 s after the first try and 4 s after the second.
                for (int i = 0; i < 3; i++) {
                    try {
                        response = NetRequest.send(UrlConfig.tcpCheckHost(), json.getBytes());
                        // Cleared after a send that succeeds, so checkException only describes the
                        // last attempt.
                        checkException = null;
                    } catch (Exception e) {
                        checkException = e;
                    }
                    if (checkException == null && !StringUtil.isBlank(response)) {

                        if (recvAes != null) {
                            try {
                                response = recvAes.decrypt(response);
                                LogUtil.d("djtest CheckOnNetr:" + StringCodec.encodeBytes(response.getBytes()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (checkResponse(response)) {
                            break;
                        } else {
                            response = null;
                        }
                    }
                    // no wait after the last attempt
                    if (i + 1 >= 3) {
                        break;
                    }
                    try {
                        Thread.sleep((i + 1) * 2 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // This is only logged; whether onError fires depends only on whether response is
                // null.
                if (checkException != null) {
                    Log.d("cip", "checkException:" + checkException);
                }

                // response is non-null only if some attempt passed checkResponse; if decryption
                // failed but the raw reply passed, the raw text is what gets parsed here.
                if (response == null) {
                    netCheckCallback.onError(new Exception("response null"));
                } else {
                    try {
                        JSONObject rspJson = new JSONObject(response);
                        JSONObject rspState = rspJson.getJSONObject("state");
                        int rspCode = rspState.getInt("code");
                        // A non-zero state.code counts as an error even though checkResponse
                        // accepted the reply.
                        if (rspCode != 0) {
                            netCheckCallback.onError(new Exception("code:" + rspCode));
                        } else {

                            JSONObject rspBody = rspJson.getJSONObject("body");
                            String cr = rspBody.getString("cr");
                            // Only the cr values ebp and eg lead to a callback; for any other
                            // value no callback method is called.
                            if (cr.equals("ebp")) {
                                // 风险环境
                                if (netCheckCallback != null) {
                                    netCheckCallback.onUnsafe();
                                }
                            } else if (cr.equals("eg")) {
                                // 正常环境
                                rspBody.optString("cru", "");
                                netCheckCallback.onSafe();
                            }
                        }
                    } catch (JSONException e) {
                        // A missing state, code, body or cr field ends up here and is reported
                        // through onError.
                        if (netCheckCallback != null) {
                            netCheckCallback.onError(e);
                        }
                    }
                }
            }
        });
    }


    /**
     * Accepts a reply only if it parses as JSON and body.ts is strictly greater than the device
     * clock at the moment of the check; for example, ts 1000 against a current time of 999 passes,
     * while an equal or earlier time or malformed JSON fails.
     */
    private boolean checkResponse(final String response) {
        try {
            JSONObject rspJson = new JSONObject(response);
            JSONObject rspBody = rspJson.getJSONObject("body");
            long rspTs = rspBody.getLong("ts");
            long currentTs = System.currentTimeMillis();
            if (currentTs < rspTs) {
                return true;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return false;
    }


    /**
     * Joins key=value& pairs in the map's sorted key order, skipping the keys sign and acc in any
     * letter case as well as any empty value, which leaves a trailing '&', and then passes the
     * whole string to FileDigest.digest.
     */
    public static String getSign(final TreeMap<String, String> paramMap) {
        StringBuffer sb = new StringBuffer();
        for (String key : paramMap.keySet()) {
            if (!"sign".equalsIgnoreCase(key) && !"acc".equalsIgnoreCase(key)) {
                if (!StringUtil.isEmpty(paramMap.get(key))) {
                    sb.append(key).append('=').append(paramMap.get(key)).append('&');
                }
            }
        }
        String sign = FileDigest.digest(sb.toString());
        return sign;
    }

    /**
     * Marks the check as done and pauses the floating buoy view; if onPause fails, the error is
     * printed and swallowed so the listener call after it still runs.
     */
    private void afterCheck(final Context context) {
        afterCheck = true;
        try {
            BuoyViewManager.getInstance().onPause(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static boolean isAfterCheck() {
        return afterCheck;
    }


    public static boolean isSafe() {
        return isSafe;
    }

    /**
     * The callback that NewCountDownCheck calls from its worker thread; each run calls at most one
     * of these methods.
     */
    interface NetCheckCallback {
        void onSafe();

        void onUnsafe();

        void onError(final Exception exception);
    }

}
