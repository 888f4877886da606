/*
 * Callback pair that reports either a purchase intent result or the exception that ended the
 * request.
 */
package com.syvolor.paysdk.wallet.huawei.callback;

import com.huawei.hms.iap.entity.PurchaseIntentResult;

/**
 * Receives the purchase intent result.
 */
public interface PurchaseIntentCallback {
    void onSuccess(PurchaseIntentResult result);

    void onFailure(Exception e);
}
