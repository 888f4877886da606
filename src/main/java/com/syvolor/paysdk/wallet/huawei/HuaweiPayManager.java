/*
 * Runs Huawei in-app purchases for one Activity: it asks IapClientHelper for a purchase intent,
 * launches the returned resolution, and turns the result into PurchaseCallback calls.
 * startResolution stores a ResultCallback under a random request code, and that callback runs only
 * when the host passes the same code and the returned Intent to handleResult. When the purchase
 * intent fails with the owned-product code, startPurchase falls back to queryOwnedPurchases, which
 * reports each owned purchase separately. deliverProduct consumes a purchase whose state is 0. The
 * static query can be used without an instance.
 */
package com.syvolor.paysdk.wallet.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;
import android.util.SparseArray;

import com.lanvevex.common.util.LogUtil;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.wallet.huawei.callback.OwnedPurchasesCallback;
import com.syvolor.paysdk.wallet.huawei.callback.PurchaseIntentCallback;
import com.syvolor.paysdk.wallet.huawei.util.IapClientHelper;
import com.syvolor.paysdk.wallet.huawei.util.IapErrors;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;

public final class HuaweiPayManager {
    private Activity activity;
    private IapClient iapClient;
    /**
     * Maps the request codes from startResolution to the callbacks waiting on them. This class
     * adds and reads entries but never removes them.
     */
    private SparseArray<ResultCallback> resultCallbacks;

    public HuaweiPayManager(Activity activity) {
        this.activity = activity;
        iapClient = Iap.getIapClient(this.activity);
        resultCallbacks = new SparseArray<ResultCallback>();
    }

    /**
     * The callback can get onSuccess more than once when the owned-product fallback finds several
     * purchases. It gets nothing at all when the intent result or its status is null, or when no
     * resolution can be launched.
     */
    @SuppressWarnings("unchecked")
    public final void startPurchase(final String productId, final String developerPayload, final PurchaseCallback callback) {
        Map errorMsg = new HashMap();
        errorMsg.put("Msg", "purchaseIntentReq");
        errorMsg.put("productId", productId);
        errorMsg.put("developerPayload", developerPayload);
        // priceType 0 goes only into the analytics event; requestPurchaseIntent is not given a
        // price type here.
        errorMsg.put("priceType", 0);
        AnalyticsReporter.getInstance().reportEvent(this.activity, "HuaweiPay_purchaseIntentReq", errorMsg);
        LogUtil.e("HuaweiPayManager" + "startPurchase" + ":productId-" + productId);

        IapClientHelper.requestPurchaseIntent(iapClient, productId, developerPayload, new PurchaseIntentCallback() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                // A null result or a null status ends the flow with only a log line; callback is
                // not told.
                if (result == null) {
                    LogUtil.e("HuaweiPayManager" + "startPurchase" + "-result is null");
                    return;
                }
                Status status = result.getStatus();
                if (status == null) {
                    LogUtil.e("HuaweiPayManager" + "startPurchase" + "-status is null");
                    return;
                }
                // This ResultCallback runs only when handleResult is called with the request code
                // chosen inside startResolution.
                startResolution(activity, status, new ResultCallback() {
                    @Override
                    public void onResult(Intent data) {
                        PurchaseResultInfo purchaseResultInfo = iapClient.parsePurchaseResultInfoFromIntent(data);

                        // Only return code 0 leads to onSuccess, which gets the purchase data JSON
                        // and its signature. Any other code goes to onFailure with that code and
                        // the result's error message.
                        int returnCode = purchaseResultInfo.getReturnCode();
                        switch (returnCode) {
                            case 0: // purchase succeeded
                                if (callback != null) {
                                    callback.onSuccess(purchaseResultInfo.getInAppPurchaseData(), purchaseResultInfo.getInAppDataSignature());
                                }
                                break;
                            default:
                                LogUtil.e("HuaweiPayManager" + "打开华为支付失败" + ":productId-" + productId);
                                callback.onFailure(returnCode, purchaseResultInfo.getErrMsg());
                                break;
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {

                // getStatusCode turns the exception into the numeric code that is checked below
                // and passed to onFailure.
                int errorCode = IapErrors.getStatusCode(e);
                // 60051: the product is already owned, so deliver the owned purchases instead
                if (errorCode == 60051) {
                    LogUtil.e("HuaweiPayManager-由于已经拥有该商品，购买失败 ,直接发货");
                    // Each owned purchase found is sent to the same callback, so two owned items
                    // give two onSuccess calls. An empty list gives onFailure(-1, "").
                    queryOwnedPurchases(activity, new PurchaseCallback() {
                        @Override
                        public void onSuccess(String orderId, String token) {
                            callback.onSuccess(orderId, token);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            LogUtil.e("HuaweiPayManager" + "请求华为创单失败" + ":productId-" + productId);
                            callback.onFailure(errorCode, errorMsg);
                        }
                    });
                } else {
                    LogUtil.e("HuaweiPayManager" + "请求服务器创单失败" + ":productId-" + productId);
                    // Other failure codes are passed on with an empty message.
                    callback.onFailure(errorCode, "");
                }
            }
        });
    }

    /**
     * Runs the static query, using this manager's activity as the Context.
     */
    public final void queryPurchases(PurchaseCallback callback) {
        queryOwnedPurchases(activity, callback);
    }

    /**
     * Builds its own IapClient from context, so it does not depend on any instance's client.
     */
    @SuppressWarnings("unchecked")
    public static void queryOwnedPurchases(final Context context, final PurchaseCallback callback) {
        Map errorMsg = new HashMap();
        errorMsg.put("Msg", "queryPurchases");
        errorMsg.put("priceType", 0);
        AnalyticsReporter.getInstance().reportEvent(context, "HuaweiPay_queryPurchases", errorMsg);
        IapClient iapClient = Iap.getIapClient(context);
        OwnedPurchasesCallback ownedPurchasesCallback = new OwnedPurchasesCallback() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // A null result is only logged; the callback gets neither success nor failure.
                if (result == null) {
                    LogUtil.e("HuaweiPayManager-queryPurchases, result is null");
                    return;
                }
                LogUtil.i("HuaweiPayManager-queryPurchases, success");
                // 获取用户已购未发货的商品列表数据
                if (null != result.getInAppPurchaseDataList()) {
                    List<String> inAppPurchaseDataList = result.getInAppPurchaseDataList();
                    List<String> inAppSignature = result.getInAppSignature();


                    // Entry i of the data list is paired with entry i of the signature list, and
                    // each pair goes to onSuccess on its own.
                    for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
                        String inAppPurchaseData = inAppPurchaseDataList.get(i);
                        String inAppSignatures = inAppSignature.get(i);
                        if (callback != null) {
                            callback.onSuccess(inAppPurchaseData, inAppSignatures);
                        }
                    }
                    // An empty list is the only case reported as failure here, with code -1 and an
                    // empty message.
                    if (inAppPurchaseDataList.size() == 0) {
                        if (callback != null) {
                            callback.onFailure(-1, "");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.e("HuaweiPayManager-queryPurchases, " + e.getMessage());
                int errorCode = IapErrors.getStatusCode(e);
                callback.onFailure(errorCode, e.getMessage());
            }
        };
        IapClientHelper.queryOwnedPurchases(iapClient, ownedPurchasesCallback);
    }

    /**
     * Nothing is returned or called back. Parse errors are only logged, states other than 0 are
     * left alone, and otherwise consumePurchase is started with the purchase token.
     */
    @SuppressWarnings("unchecked")
    public final void deliverProduct(String inAppPurchaseData, String inAppSignature) {
        Map serverMap = new HashMap();
        serverMap.put("Msg", "deliverProduct");
        serverMap.put("inAppPurchaseDataStr", inAppPurchaseData);
        serverMap.put("inAppPurchaseDataSignature", inAppSignature);
        AnalyticsReporter.getInstance().reportEvent(this.activity, "HuaweiPay_deliverProduct", serverMap);
        InAppPurchaseData inAppPurchaseDataBean = null;
        try {
            inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
            int state = inAppPurchaseDataBean.getPurchaseState();
            if (state == 0) {
                String purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
                IapClientHelper.consumePurchase(iapClient, purchaseToken);
            }
        } catch (JSONException e) {
            LogUtil.e("HuaweiPayManager-" + "deliverProduct" + ":" + e.getMessage());
        }
    }

    /**
     * Looks up the callback by request code. Codes that startResolution did not register are
     * ignored, and the stored entry stays in place after it runs.
     */
    public final void handleResult(int requestCode, Intent data) {
        ResultCallback resultCallback = resultCallbacks.get(requestCode);
        if (resultCallback != null) {
            resultCallback.onResult(data);
        }
    }

    /**
     * Parses a result Intent with this manager's client, without going through the stored
     * callbacks.
     */
    public final PurchaseResultInfo parseResultInfo(Intent data) {
        return iapClient.parsePurchaseResultInfoFromIntent(data);
    }

    public final void startResolution(Activity activity, Status status, ResultCallback callback) {
        Random random = new Random();
        // nextInt(Integer.MAX_VALUE) gives a code from 0 to Integer.MAX_VALUE - 1.
        int requestCode = random.nextInt(Integer.MAX_VALUE);
        // The callback is stored before status is checked, so it stays in the map even when no
        // resolution is launched.
        resultCallbacks.put(requestCode, callback);
        if(null == status){
            Log.e("IapRequestHelper", "status is null");
            return;
        }
        // Only a status with a resolution can be launched. Otherwise, or when
        // startResolutionForResult throws, the problem is only logged and the stored callback does
        // not run.
        if (status.hasResolution()) {
            try {
                status.startResolutionForResult(activity, requestCode);
            } catch (IntentSender.SendIntentException exp) {
                Log.e("IapRequestHelper", exp.getMessage());
            }
        } else {
            Log.e("IapRequestHelper", "intent is null");
        }
    }

    public interface ResultCallback {
        void onResult(Intent data);
    }

    /**
     * Outcome of a purchase or an owned-purchase query. onSuccess carries the purchase data JSON
     * and its signature. onFailure carries an IAP status code, a purchase return code, or -1 for
     * an empty owned list.
     */
    public interface PurchaseCallback {
        void onSuccess(String inAppPurchaseData, String inAppSignature);

        void onFailure(int errorCode, String error);
    }
}
