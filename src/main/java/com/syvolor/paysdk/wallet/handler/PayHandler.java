/*
 * Base for the wallet handlers: it holds one pay info and a listener, declares startPay and
 * checkAndDeliver for subclasses, and supplies two shared helpers. buildBaseParams produces the
 * common request parameters that each subclass extends with its own keys. handleCheckResult turns
 * a pay-center check reply into exactly one onConsumeResult call, choosing success or failure from
 * the reply's state code, the caller's starting code and whether a Google order id is present.
 */
package com.syvolor.paysdk.wallet.handler;

import android.content.Context;

import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.view.DialogAskToBindAccount;
import com.syvolor.paysdk.wallet.BasePayInfo;
import com.syvolor.paysdk.wallet.PayCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class PayHandler<RealPayInfo extends BasePayInfo> {

    /**
     * PayListener adds onError to the PayCallback methods; GooglePayHandler.startPay uses it for
     * request failures, while check results go through onConsumeResult.
     */
    public interface PayListener extends PayCallback {
        void onError(BasePayInfo payInfo, String reason);
    }

    /**
     * Both fields are package-private and assigned in the constructor, so subclasses in this
     * package read them directly.
     */
    RealPayInfo payInfo = null;
    PayListener listener = null;

    protected PayHandler(RealPayInfo payInfo, PayListener listener) {
        this.payInfo = payInfo;
        // A null listener is replaced by a no-op implementation, so subclasses call listener
        // methods without checking for null.
        if (null == listener) {
            this.listener = new PayListener() {
                @Override
                public void onError(BasePayInfo payInfo, String reason) {}
                @Override
                public void onConsumeResult(boolean checkPayResult, BasePayInfo payInfo, String reason) {}
                @Override
                public void onPayResult(boolean success, BasePayInfo payInfo, String reason) {}
            };
        } else {
            this.listener = listener;
        }
    }

    public abstract void startPay(Context context);

    public abstract void checkAndDeliver(Context context);

    /**
     * Returns a new mutable list that callers append to. It is empty when context is null;
     * otherwise it holds eight entries in a fixed order, with productId under the key "token" and
     * psw last.
     */
    protected static List<NameValuePair> buildBaseParams(Context context, FingerInfo fingerInfo, String gamePkg,
                                                         String gameVc, String productId, String psw) {
        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        if (null != context) {
            paramList.add(new BasicNameValuePair("push_uid", fingerInfo.getUid(context)));
            paramList.add(new BasicNameValuePair("gamePkg", gamePkg));
            paramList.add(new BasicNameValuePair("gameVc", gameVc));
            paramList.add(new BasicNameValuePair("cpid", PaySdkConfig.getInstance(context).getCpidForLog()));
            paramList.add(new BasicNameValuePair("gameid", PaySdkConfig.getInstance(context).getGameIdForLog()));
            paramList.add(new BasicNameValuePair("channel", PaySdkConfig.getInstance(context).getChannel(context)));
            paramList.add(new BasicNameValuePair("token", productId));
            paramList.add(new BasicNameValuePair("psw", psw));
        }
        return paramList;
    }

    /**
     * Parses the pay center's check result and reports it to the listener.
     *
     * @param errorCode 错误code
     * @param checkRes  验证结果
     * @return always true
     */
    protected final boolean handleCheckResult(int errorCode, String checkRes, Context context, String gw_order_id,
                                              RealPayInfo payInfo) {

        boolean res = false;
        int statusCode = -1;
        String cporderid = null;
        try {
            // A parse failure is caught below and falls through to the final report with errorCode
            // unchanged, so a malformed reply from GooglePayHandler ends as "Error statusCode 5".
            JSONObject joRes = new JSONObject(checkRes);
            if (joRes.has("state")) {
                JSONObject joState = joRes.getJSONObject("state");

                if (joState.has("code")) {
                    // The comparison is Integer equality on the value org.json parsed, so a code
                    // sent as the string "0" does not match and is handled like any other unknown
                    // code.
                    if (joState.get("code").equals(0)) {
                        // 3 marks a payment confirmed by the server
                        errorCode = 3;
                        try {
                            if (joRes.has("data")) {
                                JSONObject joData = joRes.getJSONObject("data");
                                // cporderid stays null when data or its cporderid key is missing,
                                // and that null is still written to the pay info on success.
                                if (joData.has("cporderid")) {
                                    cporderid = joData.getString("cporderid");
                                }
                                // Warndata storage and purchase tracking happen only when the
                                // reply data has a price; priceStr is used only in log lines.
                                if (joData.has("price")) {
                                    String priceStr = joData.getString("price");

                                    try {
                                        LogUtil.i("AppsFlyerLib, order_completed BEFORE, price=" + priceStr);
                                        JSONObject warndata = null;
                                        try {
                                            // getJSONObject throws when warndata is absent or not
                                            // an object, so the catch stores null, the same as an
                                            // explicit null.
                                            warndata = joData.getJSONObject("warndata");
                                            if (null == warndata) {
                                                DialogAskToBindAccount.setWarndata(null,
                                                        DialogAskToBindAccount.KEY_CONSUME, context);
                                            } else {
                                                DialogAskToBindAccount.setWarndata(warndata,
                                                        DialogAskToBindAccount.KEY_CONSUME, context);
                                            }
                                        } catch (Exception e1) {
                                            DialogAskToBindAccount.setWarndata(null,
                                                    DialogAskToBindAccount.KEY_CONSUME, context);
                                            LogUtil.e("asy-get-warn-e:" + e1.toString());
                                        }
                                        TrackingHelper.noopC();
                                        TrackingHelper.logPurchaseBySku(context, payInfo.getExt2());

                                        LogUtil.i("AppsFlyerLib, order_completed AFTER, price=" + priceStr);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    LogUtil.i("server return no price");
                                }
                            } else {
                                LogUtil.i("server return no data");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (joState.get("code").equals(1000)) {
                        // 1000 maps to 4, which still ends as the failure "Error statusCode 4".
                        errorCode = 4;
                    } else {
                        // Code 1007 with an order id returns at once with its own message. With a
                        // null order id it falls through to the "no google wallet order id"
                        // report.
                        if (joState.get("code").equals(1007)&&(null != gw_order_id)) {
                            listener.onConsumeResult(false, payInfo, "CPAY_NOT_FOUND ERROR with not null gp_order_id");
                            return true;
                        }
                    }
                } else {
                    LogUtil.i("CheckPayResultService: return code not found");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null gw_order_id overrides everything parsed above: even a code 0 reply is reported as
        // a failure here.
        if (null == gw_order_id){
            listener.onConsumeResult(false, payInfo, "no google wallet order id");
            res = true;
        } else {
            LogUtil.d("GooglePayOrderServerActionHandler , check result: "+errorCode);
            statusCode = errorCode;
            // Only errorCode 3, set by a code 0 reply, is a success. Any other value, including
            // the caller's starting code when the reply is not recognized, is put into the failure
            // message.
            if (3 == errorCode){
                payInfo.setCpOrderId2(cporderid);
                listener.onConsumeResult(true, payInfo, null);
                res = true;
            } else {
                listener.onConsumeResult(false, payInfo, "Error statusCode "+statusCode);
                res = true;
            }
        }
        return res;
    }

}
