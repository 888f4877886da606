// Stand-in for Huawei HMS IAP (com.huawei.hms.iap.entity): the answer to a consume request.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
    final int returnCode;
    final String consumePurchaseData;

    public ConsumeOwnedPurchaseResult(int returnCode, String consumePurchaseData) {
        this.returnCode = returnCode;
        this.consumePurchaseData = consumePurchaseData;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getConsumePurchaseData() {
        return consumePurchaseData;
    }
}
