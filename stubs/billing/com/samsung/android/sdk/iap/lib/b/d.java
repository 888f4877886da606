// Stand-in for Samsung IAP (com.samsung.android.sdk.iap.lib, under the short names the code calls): the IAP helper.
// It never binds to the Galaxy Store: owned items are only those a test has set or a paid payment made, and a
// payment ends as cancelled by the user unless a test called setWillPay for the item first, whatever the mode.
package com.samsung.android.sdk.iap.lib.b;

import android.content.Context;

import com.samsung.android.sdk.iap.lib.e.b;
import com.samsung.android.sdk.iap.lib.e.c;
import com.samsung.android.sdk.iap.lib.e.e;
import com.samsung.android.sdk.iap.lib.e.f;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class d {
    /** Owned, not yet consumed items: the stand-in's store account. */
    static final ArrayList<com.samsung.android.sdk.iap.lib.e.d> owned = new ArrayList<com.samsung.android.sdk.iap.lib.e.d>();
    /** Items the user will pay for on the next payment, with their price. */
    static final Map<String, Double> willPay = new LinkedHashMap<String, Double>();
    static int purchaseCount = 0;

    /** For tests: an owned, not yet consumed, consumable item. */
    public static synchronized void addOwnedPurchase(String itemId, double price, String passThroughParam) {
        purchaseCount++;
        owned.add(new com.samsung.android.sdk.iap.lib.e.d(itemId, price, true, paymentId(itemId), purchaseId(itemId),
                now(), passThroughParam));
    }

    /** For tests: the next payment for itemId is paid at price; product details list it at that price. */
    public static synchronized void setWillPay(String itemId, double price) {
        willPay.put(itemId, price);
    }

    public static synchronized void clearTestPurchases() {
        owned.clear();
        willPay.clear();
    }

    static String paymentId(String itemId) {
        return "PAY" + purchaseCount + "-" + itemId;
    }

    static String purchaseId(String itemId) {
        return "PUR" + purchaseCount + "-" + itemId;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    int mode;

    d() {
    }

    public static d a(Context context) {
        return new d();
    }

    /** Sets the operation mode. */
    public void a(int mode) {
        this.mode = mode;
    }

    /** Product details of the comma-separated item ids: those a test priced with setWillPay. */
    public void a(String itemIds, com.samsung.android.sdk.iap.lib.c.c listener, com.samsung.android.sdk.iap.lib.c.e errorListener) {
        ArrayList<e> products = new ArrayList<e>();
        synchronized (d.class) {
            for (String id : itemIds.split(",")) {
                Double price = willPay.get(id.trim());
                if (price != null)
                    products.add(new e(id.trim(), price, true));
            }
        }
        listener.a(new c(c.NONE, ""), products);
    }

    /** Owned items of the type ("all" or "item"; every item here is a consumable item). */
    public void a(String productType, com.samsung.android.sdk.iap.lib.c.b listener, com.samsung.android.sdk.iap.lib.c.e errorListener) {
        a(productType, listener);
    }

    public void a(String productType, com.samsung.android.sdk.iap.lib.c.b listener) {
        ArrayList<com.samsung.android.sdk.iap.lib.e.d> items = new ArrayList<com.samsung.android.sdk.iap.lib.e.d>();
        synchronized (d.class) {
            if ("all".equals(productType) || "item".equals(productType))
                items.addAll(owned);
        }
        listener.a(new c(c.NONE, ""), items);
    }

    /** Starts a payment for itemId. */
    public void a(String itemId, String passThroughParam, boolean showSuccessDialog, com.samsung.android.sdk.iap.lib.c.d listener) {
        f purchase = null;
        synchronized (d.class) {
            Double price = willPay.remove(itemId);
            if (price != null) {
                purchaseCount++;
                purchase = new f(itemId, price, true, paymentId(itemId), purchaseId(itemId), now(), "", passThroughParam);
                owned.add(new com.samsung.android.sdk.iap.lib.e.d(itemId, price, true, purchase.f(), purchase.g(),
                        purchase.h(), passThroughParam));
            }
        }
        if (purchase != null)
            listener.a(new c(c.NONE, ""), purchase);
        else
            listener.a(new c(c.PAYMENT_CANCELED, "Payment canceled by the user"), null);
    }

    /** Consumes the comma-separated purchase ids; each one gets status "0" when it was owned and consumable. */
    public void a(String purchaseIds, com.samsung.android.sdk.iap.lib.c.a listener, com.samsung.android.sdk.iap.lib.c.e errorListener) {
        ArrayList<b> consumes = new ArrayList<b>();
        synchronized (d.class) {
            for (String id : purchaseIds.split(",")) {
                String status = "1";
                Iterator<com.samsung.android.sdk.iap.lib.e.d> it = owned.iterator();
                while (it.hasNext()) {
                    com.samsung.android.sdk.iap.lib.e.d item = it.next();
                    if (item.g().equals(id.trim()) && item.d()) {
                        it.remove();
                        status = "0";
                        break;
                    }
                }
                consumes.add(new b(id.trim(), status));
            }
        }
        listener.a(new c(c.NONE, ""), consumes);
    }

    /** Releases the helper. */
    public void b() {
    }
}
