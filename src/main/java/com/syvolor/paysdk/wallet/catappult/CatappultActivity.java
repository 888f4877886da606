/*
 * Runs one Catappult payment. A server call creates the order and returns a payment URL and
 * payment id. The URL is opened in the Aptoide store or the AppCoins wallet, and when that screen
 * returns OK a second server call checks and delivers the payment. Both network calls run on new
 * threads and end in callbackToGameAndExit, which posts the result to the game's order listener on
 * the main thread and finishes the activity. A class-wide flag, set by start() and cleared in
 * finish(), stops a second payment from opening, and paymentId is saved so the check step survives
 * recreation.
 */
package com.syvolor.paysdk.wallet.catappult;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.stone.endpoints.UrlConfig;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.util.SignUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CatappultActivity extends Activity {
    /**
     * Shared by every instance: true from start() until finish(), so only one payment screen is
     * launched at a time. It is read and written only through the synchronized helpers below.
     */
    private static volatile boolean sPayInProgress = false;
    /**
     * Payment id returned by the order request, empty until then. onActivityResult sends it to the
     * check request, and onSaveInstanceState keeps it if the activity is recreated.
     */
    String paymentId;
    /**
     * Game's order id from the launch intent, reported back to the listener on the result paths
     * that run after the wallet returns.
     */
    private String orderId;

    /**
     * Launches the payment screen unless one is already in progress; in that case the call does
     * nothing and the listener is never called. FLAG_ACTIVITY_NEW_TASK lets a non-activity context
     * start it. Both strings travel as extras and may be null.
     */
    public static void start(Context context, String cpOrderId, String sdkExt) {
        if (!isPayInProgress()) {
            setPayInProgress(true);
            Intent intent = new Intent(context, CatappultActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("cpOrderId", cpOrderId);
            intent.putExtra("sdkExt", sdkExt);
            context.startActivity(intent);
        }
    }

    private static boolean isPayInProgress() {
        synchronized (CatappultActivity.class) {
            return sPayInProgress;
        }
    }

    private static void setPayInProgress(boolean payInProgress) {
        synchronized (CatappultActivity.class) {
            sPayInProgress = payInProgress;
        }
    }

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the user is sent out to the wallet and back.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(ResourceUtil2.getString(CatappultActivity.this, "syvolor_loading_hint", "loading"));
        // Not cancelable, so the user can't dismiss the spinner; only finish() or onDestroy()
        // removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        Intent intent = getIntent();
        final String cpOrderId = intent.getStringExtra("cpOrderId");
        orderId = cpOrderId;
        final String sdkExt = intent.getStringExtra("sdkExt");
        // An empty saved id means the activity was recreated before the order was created, so the
        // order request below is sent again.
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString("paymentId"))) {
            // Recreated by the system after the order was created: only the saved id is restored.
            paymentId = savedInstanceState.getString("paymentId");
            return;
        }
        // Reset so that a fresh order never carries an earlier id into onActivityResult.
        paymentId = "";
        final CatappultCallbacks.OrderCallback orderCallback = new CatappultCallbacks.OrderCallback() {
            @Override
            public void onOrderCreated(String url, String paymentId) {
                Log.d("=====url ", url);
                // Stored before the wallet opens, so onSaveInstanceState can keep it if the
                // activity is destroyed while the wallet is in front.
                CatappultActivity.this.paymentId = paymentId;
                Intent buyIntent = new Intent(Intent.ACTION_VIEW);
                buyIntent.setData(Uri.parse(url));
                // prefer the Aptoide store, otherwise fall back to the AppCoins wallet
                List<ResolveInfo> infos = getPackageManager().queryIntentActivities(buyIntent, PackageManager.MATCH_DEFAULT_ONLY);
                // Aptoide wins as soon as it is seen and ends the loop. The wallet only sets the
                // package and the loop keeps looking, so a later Aptoide entry still replaces it.
                // With neither installed, no package is set and the system resolves the VIEW
                // intent itself.
                for (ResolveInfo info : infos) {
                    if (info.activityInfo.packageName.equals("cm.aptoide.pt")) {
                        buyIntent.setPackage(info.activityInfo.packageName);
                        break;
                    } else if (info.activityInfo.packageName.equals("com.appcoins.wallet")) {
                        buyIntent.setPackage(info.activityInfo.packageName);
                    }
                }
                // Request code 0; onActivityResult ignores it and acts only on the result code.
                CatappultActivity.this.startActivityForResult(buyIntent, 0);
            }

            @Override
            public void onOrderFailed() {
            	// Uses the launch order id captured in onCreate, and the listener gets status -1.
            	callbackToGameAndExit(cpOrderId, -1, "server/network error");
            }
        };
        Map<String, Object> errorExtra = new HashMap<String, Object>();
        errorExtra.put("Msg", "createOrderRequest");
        errorExtra.put("cpOrderId", cpOrderId);
        errorExtra.put("extraParams", sdkExt);
        AnalyticsReporter.getInstance().reportEvent(this, "CatappultPay_createOrderRequest", errorExtra);
        LogUtil.i("CatappultPayManager-createOrderRequest:cpOrderId-" + cpOrderId);
        // Network work runs off the main thread. Every outcome, including any exception, ends in
        // one of the two orderCallback methods.
        ThreadUtil2.runInNewThread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Header> headers = HeaderManager.instance.getHeaders();
                    JSONObject requestParams = new JSONObject();
                    SignUtils.putString(requestParams, "cp_id", PaySdkConfig.getInstance(CatappultActivity.this).getCpidForLog());
                    SignUtils.putString(requestParams, "game_id", PaySdkConfig.getInstance(CatappultActivity.this).getGameIdForLog());
                    SignUtils.putString(requestParams, "package_name", CatappultActivity.this.getPackageName());
                    SignUtils.putString(requestParams, "cp_order_id", cpOrderId);
                    SignUtils.putString(requestParams, "extra_params", sdkExt);
                    // Unix time in seconds, for example 1234567890123 ms becomes 1234567890.
                    SignUtils.putString(requestParams, "timestamp", String.valueOf(System.currentTimeMillis() / 1000));

                    SignUtils.signJson(requestParams);

                    // Sent as a plain JSON body, neither encrypted nor compressed. The response
                    // string is handed to SignUtils.parseResponse, which picks onSuccess or
                    // onError.
                    final String catappultPayParam = HttpRequestBuilder.create(CatappultActivity.this, UrlConfig.sdkPaymentParamsUrl(), headers)
                            .setEncrypted(false).setCompressed(false).setContentType("application/json").setBody(requestParams.toString()).execute();
                    LogUtil.i("CatappultPayManager-createOrderRequest:" + catappultPayParam);

                    Map<String, Object> errorExtra = new HashMap<String, Object>();
                    errorExtra.put("Msg", "createOrderRequest_Server");
                    errorExtra.put("catappultPayParam", catappultPayParam);
                    AnalyticsReporter.getInstance().reportEvent(CatappultActivity.this, "CatappultPay_createOrderRequest_Server", errorExtra);

                    SignUtils.parseResponse(catappultPayParam, new SignUtils.ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtil.d("CreateOrderRequest-catappultPayResult" + result);
                            try {
                                String url = "";
                                String paymentId = "";
                                JSONObject je = new JSONObject(result);
                                // Expected shape: payment_id at the top level and url inside
                                // params. A missing key throws JSONException, which fails the
                                // order.
                                JSONObject params = je.getJSONObject("params");
                                url = params.getString("url");
                                paymentId = je.getString("payment_id");
                                // An empty url or payment id is treated as a failed order as well.
                                if (url == null || url.equals("") || paymentId == null || paymentId.equals("")) {
                                    if (orderCallback != null) {
                                        orderCallback.onOrderFailed();
                                    }
                                } else {
                                    if (orderCallback != null) {
                                        orderCallback.onOrderCreated(url, paymentId);
                                    }
                                }
                            } catch (JSONException e) {
                                if (orderCallback != null) {
                                    orderCallback.onOrderFailed();
                                }
                                LogUtil.e(e);
                            }
                        }

                        @Override
                        public void onError(String response, int cpErrorCode, String msg) {
                            if (orderCallback != null) {
                                orderCallback.onOrderFailed();
                            }
                        }
                    });
                } catch (Exception e) {

                    // An exception from the headers, signing, the request or the callbacks fails
                    // the order with status -1.
                    if (orderCallback != null) {
                        orderCallback.onOrderFailed();
                    }
                }
            }
        });

        // Reported as soon as the thread is started, not when the order request finishes.
        Map<String, Object> errorExtra3 = new HashMap<String, Object>();
        errorExtra3.put("cpOrderId", cpOrderId);
        errorExtra3.put("Msg", "StartPayActivity");
        AnalyticsReporter.getInstance().reportEvent(this, "CatappultPay_StartPayActivity", errorExtra3);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("Catappult: on Result:" + resultCode);
        // -1 is Activity.RESULT_OK. Any other code, including the user backing out of the wallet,
        // is reported as "cancel" with status -1.
        if (resultCode != -1) {
            callbackToGameAndExit(orderId, -1, "cancel");
        } else {
            // Copied into a final local for the background thread. After recreation this is the
            // value restored in onCreate.
            final String paymentId = this.paymentId;
            final CatappultCallbacks.DeliveryCallback deliveryCallback = new CatappultCallbacks.DeliveryCallback() {
                @Override
                public void onDelivered() {
                    callbackToGameAndExit(orderId, 0, "success");

                }

                @Override
                public void onDeliveryFailed() {
                    callbackToGameAndExit(orderId, -1, "network/server error");
                }
            };

            Map<String, Object> errorExtra = new HashMap<String, Object>();
            errorExtra.put("errorMsg", "checkAndDeliveryRequest");
            errorExtra.put("paymentId", paymentId);
            AnalyticsReporter.getInstance().reportEvent(this, "CatappultPay_checkAndDeliveryRequest", errorExtra);

            LogUtil.d("CatappultPayManager-" + paymentId);
            ThreadUtil2.runInNewThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<Header> headers = HeaderManager.instance.getHeaders();
                        JSONObject requestParams = new JSONObject();
                        SignUtils.putString(requestParams, "payment_id", paymentId);
                        SignUtils.putString(requestParams, "package_name", CatappultActivity.this.getPackageName());
                        SignUtils.putString(requestParams, "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                        SignUtils.signJson(requestParams);
                        final String catappultPayParam = HttpRequestBuilder.create(CatappultActivity.this, UrlConfig.catappultCheckUrl(), headers)
                                .setEncrypted(false).setCompressed(false).setContentType("application/json").setBody(requestParams.toString()).execute();
                        LogUtil.d("CatappultPayManager-catappultPayParam" + catappultPayParam);

                        Map<String, Object> errorExtra = new HashMap<String, Object>();
                        errorExtra.put("Msg", "checkAndDeliveryRequest_Server");
                        errorExtra.put("catappultPayParam", catappultPayParam);
                        AnalyticsReporter.getInstance().reportEvent(CatappultActivity.this, "CatappultPay_checkAndDeliveryRequest_Server", errorExtra);
                        // Any success from parseResponse counts as delivered; the result body is
                        // only logged.
                        SignUtils.parseResponse(catappultPayParam, new SignUtils.ResultCallback() {
                            @Override
                            public void onSuccess(String result) {
                                LogUtil.d("CheckAndDeliveryRequest-catappultPayResult" + result);
                                if (deliveryCallback != null) {
                                    deliveryCallback.onDelivered();
                                }
                            }

                            @Override
                            public void onError(String response, int cpErrorCode, String msg) {
                                if (deliveryCallback != null) {
                                    deliveryCallback.onDeliveryFailed();
                                }
                            }
                        });
                    } catch (Exception e) {
                        // An exception during the check is reported as a failed delivery.
                        if (deliveryCallback != null) {
                            deliveryCallback.onDeliveryFailed();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored even when empty; onCreate ignores an empty value and starts a new order.
        outState.putString("paymentId", paymentId);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here as well as in finish(), so the dialog does not outlive an activity that
        // the system destroys without finish().
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.finish();
        // Cleared after super.finish(), so from here start() accepts a new payment.
        setPayInProgress(false);
    }

    /**
     * finish() runs on the calling thread right away. The listener call is posted to the main
     * looper, so it runs after this method returns.
     */
    private void callbackToGameAndExit(final String orderId, final int statusCode, final String desc) {
        LogUtil.d("Catappult: callbackToGameAndExit:" + orderId + " statusCode:" + statusCode);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A listener that throws is only logged, so the exception never reaches the
                    // main looper.
                    SdkCallbackManager.getOrderListener().onOrderCallback(orderId, statusCode, desc);
                } catch (Throwable e) {
                    LogUtil.e("Catappult:" + e.getMessage());
                }
            }
        });
        finish();
    }


}
