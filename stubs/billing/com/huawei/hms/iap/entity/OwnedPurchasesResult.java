// Stand-in for Huawei HMS IAP (com.huawei.hms.iap.entity): the owned purchases, data and signature lists paired by index.
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult {
    final int returnCode;
    final List<String> inAppPurchaseDataList;
    final List<String> inAppSignature;

    public OwnedPurchasesResult(int returnCode, List<String> inAppPurchaseDataList, List<String> inAppSignature) {
        this.returnCode = returnCode;
        this.inAppPurchaseDataList = inAppPurchaseDataList;
        this.inAppSignature = inAppSignature;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return inAppSignature;
    }
}
