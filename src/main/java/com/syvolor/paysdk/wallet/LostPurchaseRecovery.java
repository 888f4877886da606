/*
 * Restarts the payment activity for a Google Play purchase passed to its handler. The singleton
 * exposes one PurchaseHandler whose handle method matches each purchase against the local records
 * by SKU, or otherwise rebuilds the order info from the purchase's developer payload and the
 * current account's session token. Only the first candidate is processed: it is written through
 * GooglePayRecordHelper, and on success the attempt is tracked and GooglePayActivity is started
 * for it. Any exception or error inside handle is swallowed.
 */
package com.syvolor.paysdk.wallet;

import android.content.Context;

import com.android.vending.billing.Purchase;
import com.lanvevex.paysdk.wallet.GooglePayActivity;
import com.lanvevex.paysdk.wallet.GooglePayRecordHelper;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;

import java.util.ArrayList;
import java.util.List;

public final class LostPurchaseRecovery extends PayInfoDispatcher<com.lanvevex.paysdk.wallet.GooglePayInfo, Purchase> {
    /**
     * Single handler instance returned by getListener.
     */
    private PayInfoDispatcher<com.lanvevex.paysdk.wallet.GooglePayInfo, Purchase>.PurchaseHandler listener = new LostPurchaseListener();

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialization makes that happen once.
     */
    private static final class InstanceHolder {
        private static LostPurchaseRecovery INSTANCE = new LostPurchaseRecovery();
    }

    private LostPurchaseRecovery() {
    }

    public static LostPurchaseRecovery getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public final PayInfoDispatcher<com.lanvevex.paysdk.wallet.GooglePayInfo, Purchase>.PurchaseHandler getListener() {
        return this.listener;
    }

    public final class LostPurchaseListener extends PayInfoDispatcher<com.lanvevex.paysdk.wallet.GooglePayInfo, Purchase>.PurchaseHandler {

        /**
         * Pairs the order info with whether it came from a local record (true) or was rebuilt from
         * the purchase (false).
         */
        final class LostPurchaseEntry {
            boolean foundAtLocal = true;
            com.lanvevex.paysdk.wallet.GooglePayInfo info;

            public LostPurchaseEntry(com.lanvevex.paysdk.wallet.GooglePayInfo info, boolean foundAtLocal) {
                this.info = info;
                this.foundAtLocal = foundAtLocal;
            }
        }

        private LostPurchaseListener() {
            super();
        }

        @Override
        public final void handle(Context context, List<Purchase> availableItems) {
            try {
                if (availableItems.size() > 0 && context != null) {
                    List<LostPurchaseEntry> potentialLostPurchases = new ArrayList();
                    if (availableItems.size() > 0 && context != null) {
                        // Loaded once per call; null when the account has no rows, which the loop
                        // below allows for.
                        ArrayList<GooglePayRecordStore.PurchaseRecord> records = GooglePayRecordStore.loadRecords(context);
                        for (Purchase p : availableItems) {
                            LostPurchaseEntry entry = null;
                            if (records != null) {
                                for (GooglePayRecordStore.PurchaseRecord pr : records) {
                                    // Takes the first record with the same SKU; records come
                                    // newest first, so that is the latest one.
                                    if (p.getSku().equals(pr.info.getExt2())) {
                                        entry = new LostPurchaseEntry(pr.info, true);
                                        break;
                                    }
                                }
                            }
                            if (entry == null) {
                                AccountInfo accInfo = SyvolorAccountManager.getInstance(context).getCurrentAccount();
                                // The developer payload, which launchPurchase sets to cpOrderId,
                                // fills the slot loadRecords fills from cporderid; with no current
                                // account the third value is empty.
                                entry = new LostPurchaseEntry(new com.lanvevex.paysdk.wallet.GooglePayInfo(p.getSku(), p.getDeveloperPayload(), accInfo == null ? "" : accInfo.getSessionToken(), ""), false);
                            }
                            potentialLostPurchases.add(entry);
                        }
                    }
                    if (potentialLostPurchases.size() > 0) {
                        // Only the first purchase in the list is acted on per call.
                        LostPurchaseEntry rightOne = (LostPurchaseEntry) potentialLostPurchases.get(0);
                        // The activity starts only if the insert succeeds; its last argument is
                        // true when the info was rebuilt rather than found locally.
                        if (GooglePayRecordHelper.insert(context, rightOne.info).isSuccess) {
                            try {
                                // Tracking failures are ignored so they cannot stop the activity
                                // from starting.
                                TrackingHelper.logMarkWithValue(context, "pylt", "GA-onGetLostHistroy", "cporderId:" + rightOne.info.getGooglePayOrderId2() + "--foundAtLocal" + rightOne.foundAtLocal + "--skuid" + rightOne.info.getExt2());
                            } catch (Exception e) {
                            }
                            GooglePayActivity.start(context, rightOne.info, true, !rightOne.foundAtLocal);
                        }
                    }
                }
            } catch (Throwable th) {
            }
        }
    }
}
