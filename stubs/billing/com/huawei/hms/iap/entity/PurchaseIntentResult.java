// Stand-in for Huawei HMS IAP (com.huawei.hms.iap.entity): the answer to a purchase request; its status leads to the payment step.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    final Status status;

    public PurchaseIntentResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public int getReturnCode() {
        return status.getStatusCode();
    }

    public String getErrMsg() {
        return status.getStatusMessage();
    }
}
