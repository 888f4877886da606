// Stand-in for Huawei HMS IAP (com.huawei.hms.iap.IapClient). It never binds to HMS: the environment is ready,
// owned purchases are only those a test has set or a paid flow made, and a purchase ends as cancelled by the user
// (return code 60000) unless a test called setWillPay for the product first.
package com.huawei.hms.iap;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IapClient {
    public interface PriceType {
        int IN_APP_CONSUMABLE = 0;
        int IN_APP_NONCONSUMABLE = 1;
        int IN_APP_SUBSCRIPTION = 2;
    }

    static final int ORDER_STATE_SUCCESS = 0;
    static final int ORDER_STATE_FAILED = -1;
    static final int ORDER_STATE_CANCEL = 60000;
    static final int ORDER_PRODUCT_OWNED = 60051;
    static final int ORDER_PRODUCT_NOT_OWNED = 60052;

    /** Owned, not yet consumed purchases (purchase data JSON) by product id: the stand-in's store account. */
    static final Map<String, String> owned = new LinkedHashMap<String, String>();
    /** Products the user will pay for on the next purchase, with the order id the store gives. */
    static final Map<String, String> willPay = new LinkedHashMap<String, String>();

    /** For tests: an owned, not yet consumed consumable purchase of productId. */
    public static synchronized void addOwnedPurchase(String productId, String orderId, String developerPayload) {
        owned.put(productId, purchaseData(productId, orderId, developerPayload, PriceType.IN_APP_CONSUMABLE));
    }

    /** For tests: the next purchase of productId is paid; the purchase gets orderId and the request's payload. */
    public static synchronized void setWillPay(String productId, String orderId) {
        willPay.put(productId, orderId);
    }

    public static synchronized void clearTestPurchases() {
        owned.clear();
        willPay.clear();
    }

    static String purchaseData(String productId, String orderId, String developerPayload, int kind) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", productId);
            json.put("orderId", orderId);
            json.put("developerPayload", developerPayload);
            json.put("kind", kind);
            json.put("purchaseState", 0);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseToken", UUID.nameUUIDFromBytes((productId + "|" + orderId + "|" + developerPayload).getBytes()).toString());
            return json.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    final Context context;

    IapClient(Context context) {
        this.context = context;
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        return new Task<IsEnvReadyResult>(new IsEnvReadyResult(ORDER_STATE_SUCCESS), null);
    }

    /** The store's answer is decided here and carried by the resolution, which hands it back to the activity. */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Intent answer = new Intent();
        synchronized (IapClient.class) {
            if (owned.containsKey(req.getProductId())) {
                return new Task<PurchaseIntentResult>(null,
                        new IapApiException(new Status(ORDER_PRODUCT_OWNED, "product already owned", null)));
            }
            if (willPay.containsKey(req.getProductId())) {
                String data = purchaseData(req.getProductId(), willPay.remove(req.getProductId()),
                        req.getDeveloperPayload(), req.getPriceType());
                owned.put(req.getProductId(), data);
                answer.putExtra("returnCode", ORDER_STATE_SUCCESS);
                answer.putExtra("inAppPurchaseData", data);
                answer.putExtra("inAppDataSignature", "");
            } else {
                answer.putExtra("returnCode", ORDER_STATE_CANCEL);
                answer.putExtra("errMsg", "user canceled");
            }
        }
        return new Task<PurchaseIntentResult>(
                new PurchaseIntentResult(new Status(ORDER_STATE_SUCCESS, "success", answer)), null);
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (data == null)
            return new PurchaseResultInfo(ORDER_STATE_FAILED, "no result", null, null);
        return new PurchaseResultInfo(data.getIntExtra("returnCode", ORDER_STATE_FAILED), data.getStringExtra("errMsg"),
                data.getStringExtra("inAppPurchaseData"), data.getStringExtra("inAppDataSignature"));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> dataList = new ArrayList<String>();
        List<String> signatures = new ArrayList<String>();
        synchronized (IapClient.class) {
            for (String data : owned.values()) {
                try {
                    if (new JSONObject(data).getInt("kind") == req.getPriceType()) {
                        dataList.add(data);
                        signatures.add("");
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return new Task<OwnedPurchasesResult>(new OwnedPurchasesResult(ORDER_STATE_SUCCESS, dataList, signatures), null);
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        synchronized (IapClient.class) {
            Iterator<String> it = owned.values().iterator();
            while (it.hasNext()) {
                String data = it.next();
                try {
                    if (new JSONObject(data).getString("purchaseToken").equals(req.getPurchaseToken())) {
                        it.remove();
                        return new Task<ConsumeOwnedPurchaseResult>(new ConsumeOwnedPurchaseResult(ORDER_STATE_SUCCESS, data), null);
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return new Task<ConsumeOwnedPurchaseResult>(null,
                new IapApiException(new Status(ORDER_PRODUCT_NOT_OWNED, "product not owned", null)));
    }
}
