/*
 * Runs one in-app billing order at a time through IabHelper, keeping the order details and the
 * single live manager in static fields. setup resolves the product SKU, stores the order fields,
 * replaces any earlier instance and starts billing setup. A successful setup triggers
 * queryInventory, which saves a purchase of the SKU that is still owned through savePayInfo, or
 * otherwise leaves the way open for launchPurchase. Purchase results arrive only after the host
 * activity forwards them through handleActivityResult, and consumeItem later consumes the SKU and
 * reports consumeFinish. The failure and completion paths call finishActivity and dispose, which
 * release the helper and clear instance, so setup must run before the other static entry points
 * are used again.
 */
package com.syvolor.paysdk.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.wallet.GooglePayActivityOld;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.data.PayOption;

import java.util.List;

public final class GooglePayManager extends PayResultListener {
    static String TAG = "GooglePayListener";
    /**
     * Static, so the context given to the latest constructor call is shared by all static methods;
     * launchPurchase casts it to Activity, so it must be one by then.
     */
    private static Context context = null;
    /**
     * The one live manager: setup replaces it and dispose sets it to null.
     */
    static GooglePayManager instance = null;
    private static ProgressDialog progressDialog = null;
    /**
     * Resolved in setup from the item list or from the prefix plus amount; read by the inventory,
     * purchase and consume callbacks.
     */
    static String productSku;
    IabHelper billingHelper;
    /**
     * Order fields copied in setup and passed unchanged to payFailed, savePayInfo and
     * serverHandleError.
     */
    static String cpOrderId;
    static String gameUserId2;
    static String gameServerId;
    static String roleId;
    static String productName;
    static int amount;
    static int quantity;
    static boolean sandbox;
    static String extraData;
    static String itemId;
    static String callbackUrl;
    static String extraInfo;

    private GooglePayManager(Context context) {
        // callbackUrl here is the static field, which setup assigns before constructing the
        // instance, so the parent receives the URL of the current order.
        super(context, callbackUrl);
        // Writes the static field through this.
        this.context = context;
    }

    public static void setup(Context context, String cpOrderId2, String gameUserId22, String gameServerId2, String roleId2, String productName2, int quantity2, int amount2, boolean sandbox2, String extraData2, String extraInfo2, String itemId2, String callbackUrl2) {
        // Reset first so a SKU from an earlier order never survives when no item matches.
        productSku = null;
        if (!StringUtil.isBlank(itemId2)) {
            // The context here is the parameter, not the static field; the loop takes the first
            // price item whose label equals itemId2 and uses its icon value as the SKU.
            List<PayOption> priceItems = PriceListFactory.buildPriceItems(context, SyvolorConfig.getGwItemList(context));
            if (!priceItems.isEmpty()) {
                for (PayOption po : priceItems) {
                    if (po.getLabel().equals(itemId2)) {
                        productSku = po.getIcon();
                        break;
                    }
                }
            }
        }
        // Fallback SKU is the configured prefix with the amount appended, so an amount2 of 100
        // gives the prefix followed by 100.
        if (StringUtil.isBlank(productSku)) {
            productSku = SyvolorConfig.getGwProductPrefix(context) + amount2;
        }
        cpOrderId = cpOrderId2;
        gameUserId2 = gameUserId22;
        gameServerId = gameServerId2;
        roleId = roleId2;
        productName = productName2;
        amount = amount2;
        quantity = quantity2;
        sandbox = sandbox2;
        extraData = extraData2;
        extraInfo = extraInfo2;
        itemId = itemId2;
        callbackUrl = callbackUrl2;
        // Tears down the previous order's helper and dialog before replacing instance; any
        // exception is only printed, so setup carries on.
        if (instance != null) {
            try {
                instance.billingHelper.dispose();
                instance.billingHelper = null;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                instance = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        instance = new GooglePayManager(context);
        // The helper is built with the configured public key; startSetup must finish before any
        // query or purchase call on it.
        instance.billingHelper = new IabHelper(context, SyvolorConfig.getGwPublickey(context));
        instance.billingHelper.enableDebugLogging(true);
        GooglePayActivityOld.showProgress();
        instance.billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                LogUtil.d(TAG + ", Setup finished.");
                // On failure an alert is shown through showError; on success the null check skips
                // the query if dispose ran in the meantime.
                if (result.isFailure()) {
                    instance.showError("Problem setting up in-app billing: " + result);
                } else if (instance.billingHelper != null) {
                    queryInventory();
                }
            }
        });
    }

    public static void queryInventory() {
        GooglePayActivityOld.showProgress();
        // Asynchronous; the result arrives in the listener below.
        instance.billingHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // The finally block runs after the return, so the helper is released even if
                // payFailed or finishActivity throws.
                if (result.isFailure()) {
                    try {
                        GooglePayActivityOld.hideProgress();
                        instance.payFailed(cpOrderId, amount, "query inventory failed " + result.getResponse() + "; " + result.getMessage());
                        finishActivity();
                        return;
                    } finally {
                        dispose();
                    }
                }
                // A purchase of this SKU that is still in the inventory is saved under the current
                // order's fields with its own order id and token, instead of buying again.
                boolean purchased = inventory.hasPurchase(productSku);
                LogUtil.d(TAG + ", checkAndConsumeProductItemOnInited:onQueryInventoryFinished, purchased=" + purchased);
                if (purchased) {
                    Purchase p = inventory.getPurchase(productSku);
                    LogUtil.d(TAG + ", purchase: orderId:" + p.getOrderId() + ", token:" + p.getToken());
                    instance.savePayInfo(cpOrderId, gameUserId2, gameServerId, roleId, productName, quantity, amount, sandbox, extraData, extraInfo, itemId, callbackUrl, p.getOrderId(), p.getToken());
                } else {
                    GooglePayActivityOld.hideProgress();
                    LogUtil.d(TAG + ", checkAndConsumeProductItemOnInited:doPurchase");
                }
            }
        });
    }

    public static void launchPurchase() {
        // Request code 10001 is what handleActivityResult must pass on, and cpOrderId is sent as
        // the developer payload, which LostPurchaseRecovery later reads back with
        // getDeveloperPayload.
        instance.billingHelper.launchPurchaseFlow((Activity) context, productSku, 10001, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                LogUtil.d(TAG + ", Purchase finished: " + result + ", purchase: " + purchase);
                // A null helper means dispose already ran, so a late result is ignored.
                if (instance.billingHelper != null) {
                    if (result.isFailure()) {
                        try {
                            instance.payFailed(cpOrderId, amount, "paid failed");
                            finishActivity();
                        } finally {
                            dispose();
                        }
                    } else {
                        LogUtil.d(TAG + ", Purchase successful.");
                        // Progress stays visible while savePayInfo runs; consumeItem and
                        // reportPurchaseFailure are the methods here that hide it.
                        GooglePayActivityOld.showProgress();
                        instance.savePayInfo(cpOrderId, gameUserId2, gameServerId, roleId, productName, quantity, amount, sandbox, extraData, extraInfo, itemId, callbackUrl, purchase.getOrderId(), purchase.getToken());
                    }
                }
            }
        }, cpOrderId);
    }

    public static void consumeItem(String cpOrderId, int amount, String extraInfo, int quantity, String extraData) {
        // Parameters copied into final locals so the anonymous listeners can capture them.
        final String str = cpOrderId;
        final int i = amount;
        final String str2 = extraData;
        final int i2 = quantity;
        instance.billingHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (result.isFailure()) {
                    try {
                        GooglePayActivityOld.hideProgress();
                        instance.payFailed(str, i, "query inventory failed " + result.getResponse() + "; " + result.getMessage());
                        finishActivity();
                        return;
                    } finally {
                        dispose();
                    }
                }
                // Looks up the static productSku, not a parameter; an owned purchase is consumed
                // first, otherwise consumeFinish is reported at once, so both branches end with
                // consumeFinish, finishActivity and dispose.
                boolean purchased = inventory.hasPurchase(productSku);
                LogUtil.d(TAG + ",consumeProductItem:onQueryInventoryFinished, purchased=" + purchased);
                if (purchased) {
                    instance.billingHelper.consumeAsync(inventory.getPurchase(productSku), new IabHelper.OnConsumeFinishedListener() {
                        @Override
                        public void onConsumeFinished(Purchase p, IabResult res) {
                            try {
                                LogUtil.d(TAG + ", consumeProductItem:onConsumeFinished" + res.toString());
                                GooglePayActivityOld.hideProgress();
                                // Called whatever res reports; the consume result is only logged.
                                instance.consumeFinish(str, i, i2, str2);
                                finishActivity();
                            } finally {
                                dispose();
                            }
                        }
                    });
                } else {
                    try {
                        GooglePayActivityOld.hideProgress();
                        instance.consumeFinish(str, i, i2, str2);
                        finishActivity();
                    } finally {
                        dispose();
                    }
                }
            }
        });
    }

    public static void reportPurchaseFailure() {
        try {
            GooglePayActivityOld.hideProgress();
            // Reports a fixed retry message through serverHandleError, then closes the activity
            // and releases billing.
            instance.serverHandleError(cpOrderId, "Please reopen the payment page and try again");
            finishActivity();
        } finally {
            dispose();
        }
    }

    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets IabHelper complete the flow started by launchPurchase; it dereferences instance and
        // its helper, so it needs setup to have run and dispose not to have run since.
        return instance.billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    static void finishActivity() {
        try {
            // Only finishes when the stored context is an Activity; any error is printed and
            // swallowed.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    static void dispose() {
        // Each step is guarded, so a repeated call only hides progress again; setup must run
        // before queryInventory, launchPurchase, consumeItem or handleActivityResult are used
        // again.
        if (instance != null) {
            if (instance.billingHelper != null) {
                instance.billingHelper.dispose();
                instance.billingHelper = null;
            }
            instance = null;
        }
        GooglePayActivityOld.hideProgress();
        progressDialog = null;
    }

    final void showError(String message) {
        LogUtil.e(TAG + ", **** TrivialDrive Error: " + message);
        String errorMsg = "Error: " + message;
        AlertDialog.Builder bld = new AlertDialog.Builder(context);
        bld.setMessage(errorMsg);
        // Pressing OK hides progress and finishes the activity; the billing helper is left as it
        // is.
        bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                GooglePayActivityOld.hideProgress();
                finishActivity();
            }
        });
        LogUtil.d(TAG + ", Showing alert dialog: " + errorMsg);
        bld.create().show();
    }
}
