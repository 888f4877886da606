// Stand-in for Huawei HMS IAP (com.huawei.hms.iap.entity): the request for the owned purchases of one price type.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    int priceType;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public int getPriceType() {
        return priceType;
    }
}
