// Stand-in for Samsung IAP (com.samsung.android.sdk.iap.lib, under the short names the code calls): the outcome of consuming one purchase.
package com.samsung.android.sdk.iap.lib.e;

public class b {
    final String purchaseId;
    final String statusCode;

    public b(String purchaseId, String statusCode) {
        this.purchaseId = purchaseId;
        this.statusCode = statusCode;
    }

    /** Purchase id. */
    public String a() {
        return purchaseId;
    }

    /** Status code, "0" when consumed. */
    public String b() {
        return statusCode;
    }
}
