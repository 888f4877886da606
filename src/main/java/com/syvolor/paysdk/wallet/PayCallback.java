/*
 * Callback contract reporting the payment result and the consume result, each with a success flag,
 * pay info and a message.
 */
package com.syvolor.paysdk.wallet;

public interface PayCallback<RealPayInfo extends BasePayInfo> {


    void onPayResult(boolean success, RealPayInfo payInfo, String msg);

    void onConsumeResult(boolean success, RealPayInfo payInfo, String msg);

}
