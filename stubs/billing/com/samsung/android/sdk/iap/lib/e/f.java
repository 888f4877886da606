// Stand-in for Samsung IAP (com.samsung.android.sdk.iap.lib, under the short names the code calls): the purchase a payment made.
package com.samsung.android.sdk.iap.lib.e;

public class f extends a {
    final String paymentId;
    final String purchaseId;
    final String purchaseDate;
    final String verifyUrl;
    final String passThroughParam;

    public f(String itemId, double price, boolean consumable, String paymentId, String purchaseId,
            String purchaseDate, String verifyUrl, String passThroughParam) {
        super(itemId, price, consumable);
        this.paymentId = paymentId;
        this.purchaseId = purchaseId;
        this.purchaseDate = purchaseDate;
        this.verifyUrl = verifyUrl;
        this.passThroughParam = passThroughParam;
    }

    /** Payment id. */
    public String f() {
        return paymentId;
    }

    /** Purchase id. */
    public String g() {
        return purchaseId;
    }

    /** Purchase date. */
    public String h() {
        return purchaseDate;
    }

    /** Receipt verification url. */
    public String i() {
        return verifyUrl;
    }

    /** Pass-through parameter given at payment. */
    public String j() {
        return passThroughParam;
    }
}
