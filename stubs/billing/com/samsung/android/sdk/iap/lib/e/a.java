// Stand-in for Samsung IAP (com.samsung.android.sdk.iap.lib, under the short names the code calls): the fields every item record has.
package com.samsung.android.sdk.iap.lib.e;

public class a {
    final String itemId;
    final Double price;
    final boolean consumable;

    a(String itemId, double price, boolean consumable) {
        this.itemId = itemId;
        this.price = price;
        this.consumable = consumable;
    }

    /** Item id. */
    public String a() {
        return itemId;
    }

    /** Price. */
    public Double b() {
        return price;
    }

    /** Price as shown. */
    public String c() {
        return String.format(java.util.Locale.US, "%.2f", price);
    }

    /** Whether the item is consumable. */
    public boolean d() {
        return consumable;
    }

    /** Item type. */
    public String e() {
        return "item";
    }
}
