// Stand-in for Samsung IAP (com.samsung.android.sdk.iap.lib, under the short names the code calls): a product's details.
package com.samsung.android.sdk.iap.lib.e;

public class e extends a {
    public e(String itemId, double price, boolean consumable) {
        super(itemId, price, consumable);
    }
}
