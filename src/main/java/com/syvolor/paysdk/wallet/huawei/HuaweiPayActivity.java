/*
 * Runs one Huawei IAP payment or, when launched without order details, delivers purchases that are
 * still pending. For a new order the chain checks the IAP environment, creates the order on the
 * server, starts the Huawei purchase with the returned values, and has the server check the
 * purchase data and signature. It then calls purchaseHelper.deliverProduct and reports success.
 * Each failure in the chain ends in callbackToGameAndExit, which posts the result to the game's
 * listener on the main thread and finishes. A class-wide flag, set in start() and cleared in
 * finish(), stops a second payment screen from opening, and activity results are passed on to
 * purchaseHelper.
 */
package com.syvolor.paysdk.wallet.huawei;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.LogUtil;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.wallet.huawei.callback.SimpleCallback;
import com.syvolor.paysdk.wallet.huawei.util.IapClientHelper;

import java.util.HashMap;
import java.util.Map;

public class HuaweiPayActivity extends Activity {
    /**
     * True from start() until finish(); start() ignores calls while it is set.
     */
    private static volatile boolean sPayInProgress = false;
    String orderId;
    /**
     * Created in onCreate and used by every later step, including onActivityResult.
     */
    HuaweiPayManager purchaseHelper;

    /**
     * Opens the payment screen only if none is in progress, otherwise does nothing. Both extras
     * may be null, which selects the pending-purchase path in onCreate.
     */
    public static void start(Context context, String cpOrderId, String sdkExt) {
        if (!isPayInProgress()) {
            setPayInProgress(true);
            Intent intent = new Intent(context, HuaweiPayActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("cpOrderId", cpOrderId);
            intent.putExtra("sdkExt", sdkExt);
            context.startActivity(intent);
        }
    }

    private static boolean isPayInProgress() {
        synchronized (HuaweiPayActivity.class) {
            return sPayInProgress;
        }
    }

    private static void setPayInProgress(boolean payInProgress) {
        synchronized (HuaweiPayActivity.class) {
            sPayInProgress = payInProgress;
        }
    }

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(ResourceUtil2.getString(HuaweiPayActivity.this, "syvolor_loading_hint", "loading"));
        // Not cancelable; only finish() removes the spinner.
        progressDialog.setCancelable(false);
        progressDialog.show();
        Intent intent = getIntent();
        final String cpOrderId = intent.getStringExtra("cpOrderId");
        orderId = cpOrderId;
        final String sdkExt = intent.getStringExtra("sdkExt");
        purchaseHelper = new HuaweiPayManager(HuaweiPayActivity.this);

        // A purchase starts only when both extras are non-empty; if either is null or empty, the
        // activity only delivers purchases that are pending.
        if (cpOrderId == null || cpOrderId.equals("") || sdkExt == null || sdkExt.equals("")) {
            // no order given: deliver purchases that are still pending
            purchaseHelper.queryPurchases(new HuaweiPayManager.PurchaseCallback() {
                @Override
                public void onSuccess(String inAppPurchaseData, String inAppDataSignature) {
                    final String purchaseData = inAppPurchaseData;
                    final String signature = inAppDataSignature;
                    HuaweiOrderHelper.checkAndDeliver(HuaweiPayActivity.this, inAppPurchaseData, inAppDataSignature, new HuaweiOrderHelper.DeliveryCallback() {
                        @Override
                        public void onSuccess() {
                            // The product is delivered only after the server check succeeds.
                            // orderId here is the launch extra, which may be null or empty.
                            purchaseHelper.deliverProduct(purchaseData, signature);
                            callbackToGameAndExit(orderId, 0, "success");
                        }

                        @Override
                        public void onFailure() {
                            callbackToGameAndExit(orderId, -1, "network/server error");
                        }
                    });
                }

                @Override
                public void onFailure(int responseCode, String errorMsg) {
                    // If the query fails, the activity closes without calling the game's listener.
                    finish();
                }
            });
            Map<String, Object> errorExtra = new HashMap<String, Object>();
            errorExtra.put("Msg", "InitStartHuaweiPayActivity");
            AnalyticsReporter.getInstance().reportEvent(this, "HuaweiPay_InitStartHuaweiPayActivity", errorExtra);


        } else {
            startPurchase(cpOrderId, sdkExt);
            Map<String, Object> errorExtra = new HashMap<String, Object>();
            errorExtra.put("Msg", "StartPayActivity");
            AnalyticsReporter.getInstance().reportEvent(this, "HuaweiPay_StartPayActivity", errorExtra);
        }
    }

    /**
     * Called from onCreate and again after a successful resolution. Each call starts over with the
     * environment check and asks the server to create the order again.
     */
    private void startPurchase(final String cpOrderId, final String sdkExt) {

        SimpleCallback simpleCallback = new SimpleCallback() {
            @Override
            public void onSuccess() {

                // Runs only after the environment check succeeds. returnCode and msg from the
                // server are passed unchanged to purchaseHelper.startPurchase.
                HuaweiOrderHelper.createOrder(HuaweiPayActivity.this, cpOrderId, sdkExt, new HuaweiOrderHelper.OrderCallback() {
                    @Override
                    public void onSuccess(String returnCode, String msg) {
                        purchaseHelper.startPurchase(returnCode, msg, new HuaweiPayManager.PurchaseCallback() {
                            @Override
                            public void onSuccess(String inAppPurchaseData, String inAppDataSignature) {

                                LogUtil.d("HuaweiPayManager:inAppPurchaseData" + inAppPurchaseData + "--;inAppDataSignature:" + inAppDataSignature);
                                final String purchaseData = inAppPurchaseData;
                                final String signature = inAppDataSignature;
                                HuaweiOrderHelper.checkAndDeliver(HuaweiPayActivity.this, inAppPurchaseData, inAppDataSignature, new HuaweiOrderHelper.DeliveryCallback() {
                                    @Override
                                    public void onSuccess() {
                                        purchaseHelper.deliverProduct(purchaseData, signature);
                                        callbackToGameAndExit(orderId, 0, "success");
                                    }

                                    @Override
                                    public void onFailure() {
                                        callbackToGameAndExit(orderId, -1, "network/server error");
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int responseCode, String errorMsg) {
                                LogUtil.e("HuaweiPayManager:code" + responseCode + "--;msg:" + errorMsg);
                                // The listener gets status -1 and a description ending in the
                                // Huawei error message.
                                callbackToGameAndExit(orderId, -1, "purchase error : " + errorMsg);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        // Server order creation failed; cpOrderId equals the orderId field set in
                        // onCreate.
                        callbackToGameAndExit(cpOrderId, -1, "server/network error");
                    }
                });

            }

            @Override
            public void onFailure(Exception e) {
                // Only an IapApiException is checked for a status code; any other exception ends
                // the payment as "env not supported".
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    switch (apiException.getStatusCode()) {
                        case 60050:
                        case 60055:
                            // the user can resolve these states, then the purchase is retried
                            purchaseHelper.startResolution(HuaweiPayActivity.this, apiException.getStatus(), new HuaweiPayManager.ResultCallback() {
                                @Override
                                public void onResult(Intent data) {
                                    // Return code 0 from the resolution result restarts the whole
                                    // chain; any other code reports "env not supported".
                                    if (purchaseHelper.parseResultInfo(data).getReturnCode() == 0) {
                                        startPurchase(cpOrderId, sdkExt);
                                    } else
                                        callbackToGameAndExit(cpOrderId, -1, "env not supported");
                                }
                            });
                            break;
                        // Any other status code ends the payment with no resolution step.
                        default:
                            callbackToGameAndExit(cpOrderId, -1, "env not supported");
                            break;
                    }
                } else {
                    callbackToGameAndExit(cpOrderId, -1, "env not supported");
                }
            }
        };

        // simpleCallback is handed to EnvCheckCallback, and that wrapper is what isEnvReady
        // receives.
        EnvCheckCallback iapCallback = new EnvCheckCallback(simpleCallback, this);

        IapClientHelper.isEnvReady(Iap.getIapClient((Context) this), iapCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // purchaseHelper gets only the request code and data, not the result code. It always
        // exists here because onCreate creates it before any other activity is launched.
        purchaseHelper.handleResult(requestCode, data);
    }

    @Override
    public void finish() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.finish();
        // Cleared after super.finish() so start() can launch the next payment.
        setPayInProgress(false);
    }

    /**
     * finish() runs right away on the calling thread. The listener call is posted to the main
     * looper and runs later, and a listener that throws is only logged.
     */
    private void callbackToGameAndExit(final String orderId, final int statusCode, final String desc) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkCallbackManager.getOrderListener().onOrderCallback(orderId, statusCode, desc);
                } catch (Throwable e) {
                    LogUtil.e("HuaweiPayManager:" + e.getMessage());
                }
            }
        });
        finish();
    }

}
