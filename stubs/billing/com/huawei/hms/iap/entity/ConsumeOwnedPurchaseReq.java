// Stand-in for Huawei HMS IAP (com.huawei.hms.iap.entity): the request to consume a purchase by its token.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseReq {
    String purchaseToken;
    String developerChallenge;

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setDeveloperChallenge(String developerChallenge) {
        this.developerChallenge = developerChallenge;
    }
}
