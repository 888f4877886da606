/*
 * Asks the payment server for Huawei order parameters, and later sends a finished purchase back to
 * be checked, each on a new thread. Both entry points log the request and report an analytics
 * event on the calling thread, then hand the work to ThreadUtil2.runInNewThread and return at
 * once. On the worker thread each builds a JSON body with the package name and a timestamp in
 * seconds, signs it, and posts it with the headers from HeaderManager. It then reports the raw
 * response and lets SignUtils.parseResponse choose the success or error path. Callbacks therefore
 * run on that worker thread, and failures reach them only as a bare onFailure().
 */
package com.syvolor.paysdk.wallet.huawei;

import android.app.Activity;
import android.content.Context;

import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.util.SignUtils;
import com.stone.endpoints.UrlConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public final class HuaweiOrderHelper {
    private static HuaweiOrderHelper instance = null;

    /**
     * Result of createOrder. Both methods are called on the worker thread, so a caller that
     * touches the UI must switch threads itself.
     */
    public interface OrderCallback {
        void onSuccess(String itemId, String passThroughParam);

        void onFailure();
    }

    public interface DeliveryCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Returns before any network work happens. The analytics event and the log record only the
     * inputs, and the outcome arrives later through callback, which may be null.
     */
    @SuppressWarnings("unchecked")
    public static void createOrder(Context context, String cpOrderId, String extraParams, OrderCallback callback) {
        Map errorMsg = new HashMap();
        errorMsg.put("Msg", "createOrderRequest");
        errorMsg.put("cpOrderId", cpOrderId);
        errorMsg.put("extraParams", extraParams);
        AnalyticsReporter.getInstance().reportEvent(context, "HuaweiPay_createOrderRequest", errorMsg);
        LogUtil.i("HuaweiPayManager-createOrderRequest" + ":cpOrderId-" + cpOrderId);
        ThreadUtil2.runInNewThread(new OrderRunnable(context, cpOrderId, extraParams, callback));
    }

    /**
     * Holds the createOrder arguments so the request can run after createOrder has returned.
     */
    static class OrderRunnable implements Runnable {
        private Context context;
        private OrderCallback callback;
        private String cpOrderId;
        private String extraParams;

        public OrderRunnable(Context context, String cpOrderId, String extraParams, OrderCallback orderCallback) {
            this.context = context;
            this.callback = orderCallback;
            this.cpOrderId = cpOrderId;
            this.extraParams = extraParams;
        }

        @SuppressWarnings("unchecked")
        public void run() {
            try {
                // Headers are read when the thread runs, not when createOrder was called, so they
                // reflect HeaderManager's state at that later time.
                List<Header> headers = HeaderManager.instance.getHeaders();
                JSONObject json = new JSONObject();
                SignUtils.putString(json, "cp_id", PaySdkConfig.getInstance(context).getCpidForLog());
                SignUtils.putString(json, "game_id", PaySdkConfig.getInstance(context).getGameIdForLog());
                String packageName = context.getPackageName();
                SignUtils.putString(json, "package_name", packageName);
                SignUtils.putString(json, "cp_order_id", cpOrderId);
                SignUtils.putString(json, "extra_params", extraParams);
                // Epoch time in whole seconds, as a string: 1234567 ms becomes "1234" after
                // integer division.
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                SignUtils.putString(json, "timestamp", timestamp);

                // Signing runs after every field is set, so a field added below this line would
                // not be part of what signJson sees.
                SignUtils.signJson(json);
                // execute returns the response body as a String, so this call blocks the worker
                // thread. The builder's own encryption and signing are turned off, and the body
                // goes out as the JSON signed above.
                String huaweiPayParam = HttpRequestBuilder.create(context, UrlConfig.getSdkPaymentParamsUrl(), headers)
                        .setEncrypt(false)
                        .setSign(false)
                        .setContentType("application/json")
                        .setBody(json.toString())
                        .execute();

                LogUtil.i("HuaweiPayManager" + "-createOrderRequest" + ":" + huaweiPayParam);

                Map errorMsg = new HashMap();
                errorMsg.put("Msg", "createOrderRequest_Server");
                errorMsg.put("huaweiPayParam", huaweiPayParam);
                // The raw response goes into the analytics event before it is parsed, so it is
                // reported even when parsing fails later.
                AnalyticsReporter.getInstance().reportEvent(context, "HuaweiPay_createOrderRequest_Server", errorMsg);

                // parseResponse chooses between onSuccess, which receives the response's data
                // string, and onError. Which one runs is decided inside SignUtils.
                SignUtils.parseResponse(huaweiPayParam, new SignUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            // The data must be a JSON object with a params object holding itemId
                            // and passThroughParam. A missing key makes getString throw, which
                            // leads to the catch below.
                            JSONObject result = (new JSONObject(data)).getJSONObject("params");
                            String itemId = result.getString("itemId");
                            String passThroughParam = result.getString("passThroughParam");
                            // An empty itemId or passThroughParam counts as failure, so onSuccess
                            // only ever receives two non-empty strings.
                            if (itemId != null && !itemId.equals("") && passThroughParam != null && !passThroughParam.equals("")) {
                                if (callback != null) {
                                    callback.onSuccess(itemId, passThroughParam);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }
                        } catch (JSONException e) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                            LogUtil.e(e);
                        }
                    }

                    @Override
                    public void onError(String error_code, int http_status, String error_msg) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
            } catch (Exception e) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }
    }

    /**
     * Sends the purchase data and its signature to the check URL, following the same background
     * pattern as createOrder. The activity is used only as a Context.
     */
    @SuppressWarnings("unchecked")
    public static void checkAndDeliver(final Activity activity, final String inAppPurchaseDataStr, final String inAppPurchaseDataSignature, final DeliveryCallback callback) {
        Map errorMsg = new HashMap();
        errorMsg.put("errorMsg", "checkAndDeliveryRequest");
        errorMsg.put("inAppPurchaseDataStr", inAppPurchaseDataStr);
        errorMsg.put("inAppPurchaseDataSignature", inAppPurchaseDataSignature);
        AnalyticsReporter.getInstance().reportEvent(activity, "HuaweiPay_checkAndDeliveryRequest", errorMsg);
        LogUtil.d("HuaweiPayManager" + "-" + inAppPurchaseDataStr + "--" + inAppPurchaseDataSignature);
        ThreadUtil2.runInNewThread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Header> headers = HeaderManager.instance.getHeaders();
                    JSONObject json = new JSONObject();
                    SignUtils.putString(json, "inAppPurchaseData", inAppPurchaseDataStr);
                    SignUtils.putString(json, "inAppDataSignature", inAppPurchaseDataSignature);
                    String packageName = activity.getPackageName();
                    SignUtils.putString(json, "package_name", packageName);
                    String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                    SignUtils.putString(json, "timestamp", timestamp);

                    // signJson runs after the timestamp is added, so it sees both purchase fields,
                    // the package name and the timestamp.
                    SignUtils.signJson(json);
                    String huaweiPayParam = HttpRequestBuilder.create(activity, UrlConfig.huaweiCheckUrl(), headers)
                            .setEncrypt(false)
                            .setSign(false)
                            .setContentType("application/json")
                            .setBody(json.toString())
                            .execute();

                    LogUtil.d("HuaweiPayManager" + "-huaweiPayParam" + huaweiPayParam);

                    Map errorMsg = new HashMap();
                    errorMsg.put("Msg", "checkAndDeliveryRequest_Server");
                    errorMsg.put("huaweiPayParam", huaweiPayParam);
                    AnalyticsReporter.getInstance().reportEvent(activity, "HuaweiPay_checkAndDeliveryRequest_Server", errorMsg);

                    SignUtils.parseResponse(huaweiPayParam, new SignUtils.ResultCallback() {
                        @Override
                        public void onSuccess(String data) {
                            // Success means only that parseResponse took its success path. The
                            // returned data is not read.
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }

                        @Override
                        public void onError(String error_code, int http_status, String error_msg) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    });
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        });
    }
}
