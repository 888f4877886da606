// Stand-in for Samsung IAP (com.samsung.android.sdk.iap.lib, under the short names the code calls): listener told when the store app cannot serve a request.
package com.samsung.android.sdk.iap.lib.c;

public interface e {
    void a(int result);
}
