// Stand-in for Huawei HMS IAP (com.huawei.hms.iap.entity): the request for a purchase.
package com.huawei.hms.iap.entity;

public class PurchaseIntentReq {
    String productId;
    int priceType;
    String developerPayload;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
