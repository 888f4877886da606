/*
 * Runs two server calls of an in-app payment flow on the IntentService worker thread: creating an
 * order, and checking a finished wallet purchase so it can be delivered. Callers go through
 * startOrderRequest or startRequestWithPurchase, which keep the listener and purchase in static
 * fields and start the service with a GooglePayInfo and a RequestType; onHandleIntent reads those
 * fields back, so that setup must happen before the intent is handled. Each branch builds common
 * parameters with buildParams, adds a SignUtil signature and its own fields, posts them with
 * HttpRequest, then parses the JSON reply inside a Runnable given to ThreadUtil.post, which
 * reports to the listener. onDestroy clears both static fields.
 */
package com.soldaro.universal.wallet;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.vending.billing.Purchase;
import com.soldaro.common.misc.PackageUtil;
import com.soldaro.common.misc.ThreadUtil;
import com.soldaro.common.model.FingerInfo;
import com.soldaro.common.util.LogUtil;
import com.soldaro.common.util.StringUtil;
import com.soldaro.paysdk.config.PayConfig;
import com.soldaro.paysdk.http.request.HttpRequest;
import com.soldaro.paysdk.wallet.GooglePayInfo;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.helper.SdkHelper;
import com.syvolor.paysdk.net.RequestHeaders;
import com.syvolor.paysdk.sign.SignUtil;
import com.syvolor.paysdk.view.DialogAskToBindAccount;
import com.syvolor.paysdk.wallet.OnSyvolorOrderListener;
import com.syvolor.tracking.EventTracker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * NIMO 支付服务.
 */
public class NIMOService extends IntentService {

    /**
     * Shared between the static entry methods, which set it, and every intent the service handles;
     * whichever listener was set last receives the results.
     */
    static OnSyvolorOrderListener orderListener;
    /**
     * Only set by startRequestWithPurchase; a plain startOrderRequest leaves any earlier value in
     * place, and it is passed back unchanged in each onCheckResult call.
     */
    static Purchase purchase;

    /**
     * The string given to super is the IntentService name, which that class uses to name its
     * worker thread.
     */
    public NIMOService() {
        super("GooglePayService");
    }

    /**
     * 生成向服务器请求数据所需的公共参数.
     */
    private List<NameValuePair> buildParams(FingerInfo finger, String packageName, String versionCode, String token, String psw) {
        // Returns a new mutable list on every call so each branch can append its own fields after
        // these eight common ones; psw carries the SignUtil signature computed by the caller.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("push_uid", finger.getUid(this)));
        params.add(new BasicNameValuePair("gamePkg", packageName));
        params.add(new BasicNameValuePair("gameVc", versionCode));
        params.add(new BasicNameValuePair("cpid", PayConfig.getInstance(this).getCpId()));
        params.add(new BasicNameValuePair("gameid", PayConfig.getInstance(this).getGameId()));
        params.add(new BasicNameValuePair("channel", PayConfig.getInstance(this).getChannel(this)));
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("psw", psw));
        return params;
    }

    /**
     * 服务入口.
     */
    public static void startOrderRequest(Context context, GooglePayInfo extra, OnSyvolorOrderListener listener, RequestType type) {
        // Checked before anything is stored, so a null listener never overwrites the previous
        // static value.
        if (listener == null) {
            throw new IllegalStateException("OnSyvolorOrderListener can't be null.");
        }
        orderListener = listener;

        // The class actually started is resolved through SdkHelper with this class as the
        // argument, so the launched component may differ from NIMOService itself.
        SdkHelper.init();
        Class myClass = SdkHelper.getServiceClass(context, NIMOService.class);
        Intent intent = new Intent(context, myClass);
        // The RequestType enum travels as a Serializable extra and GooglePayInfo as a Parcelable;
        // onHandleIntent reads them back under these same keys.
        intent.putExtra("RequestType", type);
        intent.putExtra("payInfo", extra);
        context.startService(intent);
    }

    /**
     * 服务入口.
     */
    public static void startRequestWithPurchase(Context context, GooglePayInfo extra,
            OnSyvolorOrderListener listener, RequestType requestType, Purchase purchase) {
        // The purchase must be non-null, since its order id and token are copied into extra at
        // once; both later feed the gw_order_id and gw_result_token parameters of the check
        // request.
        NIMOService.purchase = purchase;
        extra.setOrderId(NIMOService.purchase.getOrderId());
        extra.setPurchaseToken(NIMOService.purchase.getToken());
        startOrderRequest(context, extra, listener, requestType);
    }

    /**
     * 处理支付结果.
     * 状态值: 3 表示成功, 服务器返回 1000 时为 4, 初始为 5.
     */
    private boolean handlePayResult(int status, String resultStr, Context ctx, String gpOrderId, GooglePayInfo cpay) {
        // Stays null unless a code 0 reply carries data.cporderid; on success it is written into
        // cpay before the listener is called.
        String cpOrderId = null;
        try {
            JSONObject obj = new JSONObject(resultStr);
            if (obj.has("state")) {
                JSONObject stateObj = obj.getJSONObject("state");
                if (stateObj.has("code")) {
                    // The code is compared with boxed Integer values, so each branch matches only
                    // when the parsed JSON holds that integer. Code 0 sets status 3, code 1000
                    // sets 4, and any other code keeps the caller's initial value.
                    if (stateObj.get("code").equals(0)) {
                        status = 3;
                        if (obj.has("data")) {
                            JSONObject data = obj.getJSONObject("data");
                            if (data.has("cporderid")) {
                                cpOrderId = data.getString("cporderid");
                            }

                            if (data.has("price")) {
                                String price = data.getString("price");
                                try {
                                    LogUtil.i("AppsFlyerLib, order_completed BEFORE, price=" + price);

                                    // 获取警告信息
                                    try {
                                        // getJSONObject throws when warndata is absent or not an
                                        // object, and the catch below then clears the consume
                                        // warning by passing null.
                                        JSONObject warndata = data.getJSONObject("warndata");
                                        if (warndata == null) {
                                            DialogAskToBindAccount.setWarndata(null, DialogAskToBindAccount.KEY_CONSUME, ctx);
                                        } else {
                                            DialogAskToBindAccount.setWarndata(warndata, DialogAskToBindAccount.KEY_CONSUME, ctx);
                                        }
                                    } catch (Exception e) {
                                        DialogAskToBindAccount.setWarndata(null, DialogAskToBindAccount.KEY_CONSUME, ctx);
                                        LogUtil.e("asy-get-warn-e:" + e.toString());
                                    }

                                    // Runs only when the reply holds both data and price; a reply
                                    // without price still succeeds but records no tracking events.
                                    EventTracker.trackOrderCompleted(ctx, cpOrderId);
                                    EventTracker.trackProductPurchased(this, cpay.getProductId());
                                    LogUtil.i("AppsFlyerLib, order_completed AFTER, price=" + price);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                LogUtil.i("server return no price");
                            }

                        } else {
                            LogUtil.i("server return no data");
                        }
                    } else if (stateObj.get("code").equals(1000)) {
                        status = 4;
                    } else if (stateObj.get("code").equals(1007)) {
                        if (gpOrderId != null) {
                            orderListener.onCheckResult(false, purchase, cpay, "CPAY_NOT_FOUND ERROR with not null gp_order_id");
                            return true;
                        }
                    }
                } else {
                    LogUtil.i("CheckPayResultService: return code not found");
                }
            }
        } catch (Exception e) {
            // A malformed reply is only logged, and control still reaches the final report, so the
            // listener hears back in every case that gets past this point.
            e.printStackTrace();
        }

        // Order id is tested before status, so even a successful server code yields failure when
        // gpOrderId is null. Example: reply {"state":{"code":1000}} with id "GPA.1" gives status 4
        // and the message "Error statusCode 4"; code 0 with data {"cporderid":"c1"} gives status
        // 3, cpOrderId "c1" and success.
        if (gpOrderId == null) {
            orderListener.onCheckResult(false, purchase, cpay, "no google wallet order id");
        } else {
            LogUtil.d("GooglePayService, check result: " + status);
            if (3 == status) {
                cpay.setCpOrderId(cpOrderId);
                orderListener.onCheckResult(true, purchase, cpay, null);
            } else {
                orderListener.onCheckResult(false, purchase, cpay, "Error statusCode " + status);
            }
        }
        // Every path that returns gives true, so the result carries no information.
        return true;
    }

    @Override
    public void onDestroy() {
        // Clears both static fields when the service stops, so a later request must set the
        // listener again through an entry method.
        orderListener = null;
        purchase = null;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Guards against an intent handled after onDestroy cleared the listener or one started
        // without the entry methods.
        if (orderListener == null) {
            throw new IllegalStateException("OnSyvolorOrderListener can't be null.");
        }

        final GooglePayInfo cpay = (GooglePayInfo) intent.getParcelableExtra("payInfo");
        final RequestType requestType = (RequestType) intent.getSerializableExtra("RequestType");
        // Both branches make a synchronous network call here on the worker thread and only hand
        // parsing and listener callbacks to ThreadUtil.post.
        switch (requestType) {
            case CREATE_ORDER:
                List<Header> headers = RequestHeaders.INSTANCE.getHeaders();
                final String token = cpay.getToken(); // 公共参数
                final String cpOrderId = cpay.getCpOrderId(); // 合作方创建的订单ID
                final String uid = cpay.getUid(); // 用户ID
                final String serverId = cpay.getServerId(); // 服务器ID
                final String serverName = cpay.getServerName(); // 服务器名字
                final String roleName = cpay.getRoleName(); // 角色名字
                final String ext = cpay.getExt(); // 扩展信息
                final String productName = cpay.getProductName(); // 商品名称
                final String itemId = cpay.getItemId(); // 商品的ID
                final int price = cpay.getPrice(); // 价格
                final int roleLevel = cpay.getRoleLevel(); // 角色等级
                final boolean priceFixed = cpay.isPriceFixed(); // 是否固定价格
                final FingerInfo finger = FingerInfo.getFinger(this);
                final String packageName = this.getPackageName();
                final String versionCode = "" + PackageUtil.getPackageInfo(this, packageName).versionCode;
                // An empty wallet package name is normalised to null, both for the signature and
                // for deciding below whether to send walletpn.
                String walletPn = TextUtils.isEmpty(cpay.getWalletPn()) ? null : cpay.getWalletPn();

                // The signature covers the common values, every order field, the pay-enabled flag
                // and walletPn, in this order; changing any of them or their order changes psw.
                String psw = SignUtil.sign(finger.getUid(this),
                        packageName,
                        versionCode,
                        PayConfig.getInstance(this).getCpId(),
                        PayConfig.getInstance(this).getGameId(),
                        PayConfig.getInstance(this).getChannel(this),
                        cpOrderId,
                        uid,
                        serverId,
                        serverName,
                        roleName,
                        String.valueOf(roleLevel),
                        String.valueOf(price),
                        String.valueOf(priceFixed),
                        ext,
                        productName,
                        itemId,
                        PayConfig.getInstance(this).isPayEnabled().toString(),
                        walletPn);
                List<NameValuePair> params = buildParams(finger, packageName,
                        versionCode, token, psw);

                params.add(new BasicNameValuePair("cporderid", cpOrderId));
                params.add(new BasicNameValuePair("uid", uid));
                params.add(new BasicNameValuePair("serverid", serverId));
                params.add(new BasicNameValuePair("servername", serverName));
                params.add(new BasicNameValuePair("rolename", roleName));
                params.add(new BasicNameValuePair("rolelevel", String.valueOf(roleLevel)));
                params.add(new BasicNameValuePair("price", String.valueOf(price)));
                params.add(new BasicNameValuePair("priceFixed", String.valueOf(priceFixed)));
                params.add(new BasicNameValuePair("ext", ext));
                params.add(new BasicNameValuePair("productName", productName));
                params.add(new BasicNameValuePair("itemid", itemId));
                // iswallet is true only when the wallet package name is not blank; walletpn itself
                // is added only when it is non-empty.
                params.add(new BasicNameValuePair("iswallet", String.valueOf(!StringUtil.isBlank(cpay.getWalletPn()))));
                if (!TextUtils.isEmpty(walletPn)) {
                    params.add(new BasicNameValuePair("walletpn", walletPn));
                }

                // Retry and caching are switched off, so one create-order request goes out per
                // intent.
                final String payHelperResult = HttpRequest.create(this, UrlConfig.createOrderUrl(), params, headers)
                        .setRetry(false).setCache(false).execute();

                ThreadUtil.post(new Runnable() {

                    @Override
                    public void run() {
                        // Starts at -1 so a state object without code counts as an error; the
                        // listener then gets "[error=2007,code=-1]".
                        int resultCode = -1;
                        try {
                            JSONObject obj = new JSONObject(payHelperResult);
                            if (obj.has("state")) {
                                JSONObject stateObj = obj.getJSONObject("state");
                                if (stateObj.has("code")) {
                                    resultCode = stateObj.getInt("code");
                                }

                                // Only code 0 means success. A reply without state gives error
                                // 2003, and one that cannot be parsed as JSON, a null reply
                                // included, gives error 2002 through the catch.
                                if (resultCode != 0) {
                                    orderListener.onCreateOrderResult(false, cpay, "[error=2007,code=" + resultCode + "]");
                                    LogUtil.d("GooglePayService.alertCreateOrderError.2");
                                    LogUtil.d("GooglePayService.alertCreateOrderError.3");
                                } else {
                                    orderListener.onCreateOrderResult(true, cpay, null);
                                }
                            } else {
                                orderListener.onCreateOrderResult(false, cpay, "[error=2003]");
                                LogUtil.d("GooglePayService.alertCreateOrderError.2");
                                LogUtil.d("GooglePayService.alertCreateOrderError.3");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            orderListener.onCreateOrderResult(false, cpay, "[error=2002]");
                            LogUtil.d("GooglePayService.alertCreateOrderError.2");
                            LogUtil.d("GooglePayService.alertCreateOrderError.3");
                        }
                    }
                });
                break;
            case CHECK_AND_DELIVERY:

                final String gwToken = cpay.getToken();
                final String cporderId = cpay.getCpOrderId();
                final String gwOrderId = cpay.getOrderId();
                final String gwResultToken = cpay.getPurchaseToken();
                // The user id comes from the current account rather than from cpay, and that same
                // value is both signed and sent as uid.
                final String user_id = SyvolorAccountManager.getInstance(NIMOService.this).getCurrentAccount().getUid();


                List<Header> hs = RequestHeaders.INSTANCE.getHeaders();
                FingerInfo fg = FingerInfo.getFinger(this);
                String pkg = this.getPackageName();
                String vc = "" + PackageUtil.getPackageInfo(this, this.getPackageName()).versionCode;
                String pn = cpay.getWalletPn();
                // This signature takes a different field list from the create-order one, ending
                // with the literal "true", and includes product id, Google order id, wallet
                // package name and purchase token even when gwOrderId is null.
                String sign = SignUtil.sign(fg.getUid(this), pkg, vc, PayConfig.getInstance(this).getCpId(), PayConfig.getInstance(this).getGameId(),
                        PayConfig.getInstance(this).getChannel(this),
                        cporderId, user_id, cpay.getProductId(), gwOrderId, pn, gwResultToken, "true");
                List<NameValuePair> params2 = buildParams(fg, pkg, vc, gwToken, sign);
                // The Google purchase fields are sent only when an order id exists; without it
                // handlePayResult still reports the "no google wallet order id" failure.
                if (gwOrderId != null) {
                    if (!TextUtils.isEmpty(pn)) {
                        params2.add(new BasicNameValuePair("walletpn", pn));
                    }
                    params2.add(new BasicNameValuePair("gw_product_id", cpay.getProductId()));
                    params2.add(new BasicNameValuePair("gw_order_id", gwOrderId));
                    params2.add(new BasicNameValuePair("gw_result_token", gwResultToken));
                }
                // json, uid, cporderid and iswallet are sent on every check request whether or not
                // a Google order id is present.
                params2.add(new BasicNameValuePair("json", "true"));
                params2.add(new BasicNameValuePair("uid", user_id));
                params2.add(new BasicNameValuePair("cporderid", cporderId));
                params2.add(new BasicNameValuePair("iswallet", String.valueOf(!StringUtil.isBlank(cpay.getWalletPn()))));

                try {
                    LogUtil.d("AppsflyerService.onHandleIntent 41");
                    final String checkResult = HttpRequest.create(this, UrlConfig.checkPayResultUrl(), params2, hs)
                            .setRetry(false).setCache(false).execute();

                    LogUtil.i("checkPayResultResult, " + checkResult);
                    ThreadUtil.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // The reply is evaluated only when payment is enabled in
                                // PayConfig; otherwise this Runnable makes no listener call at
                                // all. The 5 passed in is the status reported when the server code
                                // is neither 0 nor 1000.
                                if (PayConfig.getInstance(NIMOService.this).isPayEnabled()) {
                                    handlePayResult(5, checkResult, NIMOService.this, gwOrderId, cpay);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                                // Reached when handlePayResult or the PayConfig lookup throws, so
                                // the caller still gets a failure callback.
                                orderListener.onCheckResult(false, purchase, cpay, "unknown error");
                            }
                        }
                    });
                } catch (Exception e) {
                    // Exceptions from building or running the request land here and are reported
                    // as a connection failure, skipped when no listener is set.
                    if (orderListener != null) {
                        orderListener.onCheckResult(false, purchase, cpay, "failed with connect to pay center");
                    }
                }

                break;
        }
    }

    /**
     * Selects the onHandleIntent branch; each value is sent in the intent as a Serializable extra.
     */
    public static enum RequestType {
        CREATE_ORDER, CHECK_AND_DELIVERY,
    }
}
