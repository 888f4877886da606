package com.syvolor.paysdk.wallet.huawei.callback;

import com.huawei.hms.iap.entity.OwnedPurchasesResult;

/**
 * Receives the owned purchases result.
 */

public interface OwnedPurchasesCallback {
    /**
     * Called with the owned purchases result.
     *
     * @param result  Owned purchases result.
     */
    void onSuccess(OwnedPurchasesResult result);

    /**
     * Called when the request fails.
     *
     * @param e Exception raised in processing.
     */
    void onFailure(Exception e);
}
