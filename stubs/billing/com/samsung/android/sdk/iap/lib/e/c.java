// Stand-in for Samsung IAP (com.samsung.android.sdk.iap.lib, under the short names the code calls): the error record of a request; code 0 means none.
package com.samsung.android.sdk.iap.lib.e;

public class c {
    public static final int NONE = 0;
    public static final int PAYMENT_CANCELED = 1;

    final int code;
    final String message;

    public c(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** Error code. */
    public int a() {
        return code;
    }

    /** Error message. */
    public String e() {
        return message;
    }
}
