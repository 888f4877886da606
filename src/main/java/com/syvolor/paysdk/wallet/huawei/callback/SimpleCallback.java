package com.syvolor.paysdk.wallet.huawei.callback;

/**
 * Receives the result of an operation.
 */

public interface SimpleCallback {
    /**
     * Called when the operation succeeds; no result value is passed.
     */
    void onSuccess();

    void onFailure(Exception e);
}
