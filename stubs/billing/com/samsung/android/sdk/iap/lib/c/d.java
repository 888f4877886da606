// Stand-in for Samsung IAP (com.samsung.android.sdk.iap.lib, under the short names the code calls): listener of a payment.
package com.samsung.android.sdk.iap.lib.c;

public interface d {
    void a(com.samsung.android.sdk.iap.lib.e.c error, com.samsung.android.sdk.iap.lib.e.f purchase);
}
