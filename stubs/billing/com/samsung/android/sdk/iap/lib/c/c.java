// Stand-in for Samsung IAP (com.samsung.android.sdk.iap.lib, under the short names the code calls): listener of a product details query.
package com.samsung.android.sdk.iap.lib.c;

import java.util.ArrayList;

public interface c {
    void a(com.samsung.android.sdk.iap.lib.e.c error, ArrayList<com.samsung.android.sdk.iap.lib.e.e> products);
}
