// Stand-in for the Google Play in-app billing helper sample (com.android.vending.billing.IabHelper, with the
// project's AIDL listener). It never binds to Google Play: setup succeeds, a query finds only purchases a test has
// set, and a purchase flow ends as cancelled by the user unless a test called setWillPay for the sku first.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final String ITEM_TYPE_INAPP = "inapp";

    /** Purchases owned and not yet consumed, by sku: the stand-in's store account. */
    static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    /** Skus the user will pay for on the next purchase flow, with the order id the store gives. */
    static final Map<String, String> willPay = new LinkedHashMap<String, String>();

    /** For tests: an owned, not yet consumed in-app purchase of sku. */
    public static synchronized void addOwnedPurchase(String sku, String orderId, String developerPayload) {
        owned.put(sku, newPurchase(sku, orderId, developerPayload));
    }

    /** For tests: the next purchase flow for sku is paid; the purchase gets orderId and the flow's payload. */
    public static synchronized void setWillPay(String sku, String orderId) {
        willPay.put(sku, orderId);
    }

    public static synchronized void clearTestPurchases() {
        owned.clear();
        willPay.clear();
    }

    static Purchase newPurchase(String sku, String orderId, String developerPayload) {
        String token = UUID.nameUUIDFromBytes((sku + "|" + orderId + "|" + developerPayload).getBytes()).toString();
        return new Purchase(ITEM_TYPE_INAPP, sku, orderId, token, developerPayload);
    }

    final Context context;
    final String publicKey;
    boolean debugLog = false;
    AIDLListener aidlListener;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /** Kept only: with no billing service bound there are no service calls to report. */
    public void setAidlListener(AIDLListener listener) {
        aidlListener = listener;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        logDebug("setup");
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        synchronized (IabHelper.class) {
            inventory.purchases.putAll(owned);
        }
        logDebug("inventory: " + inventory.getAllOwnedSkus());
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        IabResult result;
        Purchase purchase = null;
        synchronized (IabHelper.class) {
            if (owned.containsKey(sku)) {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku);
            } else if (willPay.containsKey(sku)) {
                purchase = newPurchase(sku, willPay.remove(sku), extraData);
                owned.put(sku, purchase);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } else {
                result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
            }
        }
        logDebug("purchase " + sku + ": " + result);
        listener.onIabPurchaseFinished(result, purchase);
    }

    /** Purchase flows finish at once here, so no activity result is waited for. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        IabResult result;
        synchronized (IabHelper.class) {
            Purchase own = purchase == null ? null : owned.get(purchase.getSku());
            if (own != null && own.getToken().equals(purchase.getToken())) {
                owned.remove(purchase.getSku());
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
            } else {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned");
            }
        }
        logDebug("consume: " + result);
        listener.onConsumeFinished(purchase, result);
    }

    public void dispose() {
        aidlListener = null;
    }

    void logDebug(String msg) {
        if (debugLog)
            Log.d("IabHelper", msg);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Reports each call made to the billing service. */
    public interface AIDLListener {
        void onIsBillingSupported(int response, int getSkusDetailsResponse, String packageName, String getSkuDetailsEnabled);

        void onGetSkuDetails(Bundle skuDetails, int response, String packageName, String actionNamePass, Bundle skusBundle);

        void onGetSkuDetails(ArrayList<String> skuDetails);

        void onGetBuyIntent(Bundle response, int responseCode, String packageName, String actionNamePass,
                String productIdPass, String developerPayload);

        void onGetPurchases(Bundle purchases, int response, String packageName, String getSubscriptionsPass, String continueToken);

        void onGetPurchases(ArrayList<String> myskus, ArrayList<String> responseList, ArrayList<String> signatureList);

        void onConsumePurchase(int response, int packageNameResult, String packageName, String actionName);
    }
}
