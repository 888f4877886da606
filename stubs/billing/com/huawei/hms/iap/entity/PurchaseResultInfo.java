// Stand-in for Huawei HMS IAP (com.huawei.hms.iap.entity): the outcome of the payment step.
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo {
    final int returnCode;
    final String errMsg;
    final String inAppPurchaseData;
    final String inAppDataSignature;

    public PurchaseResultInfo(int returnCode, String errMsg, String inAppPurchaseData, String inAppDataSignature) {
        this.returnCode = returnCode;
        this.errMsg = errMsg;
        this.inAppPurchaseData = inAppPurchaseData;
        this.inAppDataSignature = inAppDataSignature;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getInAppPurchaseData() {
        return inAppPurchaseData;
    }

    public String getInAppDataSignature() {
        return inAppDataSignature;
    }
}
