/*
 * Makes onPayResult final and empty, so subclasses only implement onConsumeResult.
 */
package com.syvolor.paysdk.wallet;

public abstract class BasePayCallback<RealPayInfo extends BasePayInfo> implements PayCallback<RealPayInfo>{

    @Override
    public final void onPayResult(boolean suc, RealPayInfo payInfo, String msg) {

    }

}
