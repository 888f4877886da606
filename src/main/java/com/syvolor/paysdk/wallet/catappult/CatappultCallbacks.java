package com.syvolor.paysdk.wallet.catappult;

/**
 * Callbacks between the Catappult order and delivery requests and CatappultActivity.
 */
public final class CatappultCallbacks {
    public interface OrderCallback {
        /**
         * Called when the order has been created.
         *
         * @param url       order url
         * @param paymentId the payment id in order
         */
        void onOrderCreated(String url, String paymentId);

        /**
         * Carries no reason. The caller reports a generic error.
         */
        void onOrderFailed();
    }

    /**
     * Result of the server check after the wallet returns OK.
     */
    public interface DeliveryCallback {
        void onDelivered();

        void onDeliveryFailed();
    }
}
