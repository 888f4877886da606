/*
 * Copies the purchase's order ID and token onto the pay info, then hands it to the inherited
 * checkAndDeliver step.
 */
package com.syvolor.paysdk.wallet.check;

import android.content.Context;

import com.android.vending.billing.Purchase;
import com.lanvevex.paysdk.wallet.GooglePayInfo;
import com.syvolor.paysdk.wallet.PayCallback;

public abstract class GooglePayBase extends
		PayProcess<GooglePayInfo> {

	public GooglePayBase(Context context, ProgressListener listener, GooglePayInfo payInfo, boolean fromInit) {
		super(context, listener, payInfo, fromInit);
	}
	
	static void completePurchase(Context context, GooglePayInfo payInfo,
			Purchase purchase, PayCallback callback) {
		
		// With a null pay info or purchase nothing is copied, but checkAndDeliver still runs with
		// whatever the pay info already holds.
		if (payInfo != null && purchase != null) {
			payInfo.setOrderToken(purchase.getOrderId());
			payInfo.setReceiptData(purchase.getToken());
		}
		checkAndDeliver(context, payInfo, callback);
	}

}
