// Stand-in for Samsung IAP (com.samsung.android.sdk.iap.lib, under the short names the code calls): an owned item.
package com.samsung.android.sdk.iap.lib.e;

public class d extends a {
    final String paymentId;
    final String purchaseId;
    final String purchaseDate;
    final String passThroughParam;

    public d(String itemId, double price, boolean consumable, String paymentId, String purchaseId,
            String purchaseDate, String passThroughParam) {
        super(itemId, price, consumable);
        this.paymentId = paymentId;
        this.purchaseId = purchaseId;
        this.purchaseDate = purchaseDate;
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

    /** Pass-through parameter given at payment. */
    public String i() {
        return passThroughParam;
    }
}
