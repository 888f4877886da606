/*
 * Connects store-side purchase events to stored PayOrder records and to the game callback.
 * savePayInfo creates or refreshes the order held in ActivityHolder, looked up by the status
 * value, and hands it to CheckPayResultService. payFailed, consumeFinish and serverHandleError
 * report an outcome through SdkCallbackManager on the main thread, but only when the config's
 * getExnet flag is set. consumeFinish also drops the finished order and then restarts the flow for
 * the next stored order that still has a goods id, so stored orders are worked through one per
 * consume.
 */
package com.syvolor.paysdk.wallet;

import android.content.Context;

import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.CheckPayResultService;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.wallet.GooglePayActivityOld;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.data.PayOrder;
import com.syvolor.paysdk.func.ActivityHolder;

import java.util.List;

public class PayResultListener {
    /**
     * Used for the config lookup, the check service and resumed purchases.
     */
    private Context appContext;
    /**
     * Passed to GooglePayActivityOld when consumeFinish resumes a stored order.
     */
    private String gameUserId;

    protected PayResultListener(Context context, String gameUserId) {
        appContext = context;
        this.gameUserId = gameUserId;
    }

    public static String pendingOrderId = "";
    public static String pendingSku = "";
    String pendingToken = "";
    int lastCode = -1;
    int retryCount = 0;

    protected static void releaseSession() {
        GooglePayManager.queryInventory();
    }
    /**
     * Orders are looked up by status, not by orderNo. A new order stores every argument, and its
     * expire time equals its create time. An existing order only gets a new expire time, goods id
     * and channel, so its other arguments are ignored and the service starts with the stored
     * values. tag is passed straight through, and the last service argument is always an empty
     * string.
     */
    public final void savePayInfo(final String orderNo, final String notifyUrl, final String sign, final String token, final String uid,
                            final int serverId, final int status, final boolean paid, final String callbackUrl,
                            final String price, final String currency, final String tag, final String goodsId, final String channel){
        PayOrder order = ActivityHolder.instance.getOrder(status);
        if (order == null){
            order = new PayOrder();
            order.setCreateTime(System.currentTimeMillis());
            order.setOrderNo(orderNo);
            order.setExpireTime(order.getCreateTime());
            order.setGoodsId(goodsId);
            order.setChannel(channel);
            order.setStatus(status);
            order.setNotifyUrl(notifyUrl);
            order.setSign(sign);
            order.setToken(token);
            order.setUid(uid);
            order.setServerId(serverId);
            order.setPaid(paid);
            order.setCallbackUrl(callbackUrl);
            order.setPrice(price);
            order.setCurrency(currency);
            ActivityHolder.instance.addOrder(order);
        } else {
            order.setExpireTime(System.currentTimeMillis());
            order.setGoodsId(goodsId);
            order.setChannel(channel);
            ActivityHolder.instance.updateOrder(order);
        }
        CheckPayResultService.startCheckPayService(appContext,order.getOrderNo(), order.getNotifyUrl(), order.getSign(), order.getToken(), order.getUid(),
                order.getServerId(), order.getStatus(), order.isPaid(),order.getCallbackUrl(), order.getPrice(), order.getCurrency(), tag, order.getGoodsId(), order.getChannel(), "");
    }
    public final void payFailed(final String orderId, int status, final String msg){
        LogUtil.d("IAPListener.payFailed.1");
        PayOrder order = ActivityHolder.instance.getOrder(status);
        // Only an order with no goods id is dropped. One with a goods id stays stored, so a later
        // consumeFinish can resume it.
        if (order != null && order.getGoodsId() == null){
            ActivityHolder.instance.removeOrder(status);
        }
        if (PaySdkConfig.getInstance(appContext).getExnet()){
            LogUtil.d("IAPListener.payFailed.2");
            ThreadUtil2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Reports the failure with fixed code 4. The Runnable runs later on the main
                    // thread, which is why orderId and msg are final captures.
                    SdkCallbackManager.notifyOrderResult(orderId, 4, msg);
                }
            });
            LogUtil.d("IAPListener.payFailed.3");
        } else {
            ThreadUtil2.runOnMainThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
        LogUtil.d("IAPListener.payFailed.4");
    }


    public final void consumeFinish(final String orderId, int status, final int code, final String msg){
        // Removing the finished order first keeps it out of the resume scan below.
        ActivityHolder.instance.removeOrder(status);
        if (PaySdkConfig.getInstance(appContext).getExnet()){
            LogUtil.d("IAPListener.consumeFinish.1");
            ThreadUtil2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Passes the caller's code unchanged, unlike the fixed codes used by payFailed
                    // and serverHandleError.
                    SdkCallbackManager.notifyOrderResult(orderId, code, msg);
                }
            });
            LogUtil.d("IAPListener.consumeFinish.2");
        } else {
            LogUtil.d("IAPListener.consumeFinish.3");
            ThreadUtil2.runOnMainThread(new Runnable() {
                @Override
                public void run() {

                }
            });
            LogUtil.d("IAPListener.consumeFinish.4");
        }
        LogUtil.d("IAPListener.consumeFinish.5");
        // Posted rather than run inline, so the resume starts after the current message on this
        // thread's looper.
        ThreadUtil2.postOnCurrentLooper(new Runnable() {
            @Override
            public void run() {
                List<PayOrder> orders = ActivityHolder.instance.getOrders();
                if (orders != null){
                    // Resume the first stored order that still has a goods id
                    for (final PayOrder order : orders){
                        if (order.getGoodsId() != null){
                            GooglePayActivityOld.start(appContext, order.getOrderNo(), order.getNotifyUrl(), order.getSign(),
                                    order.getToken(), order.getUid(), order.getServerId(), order.getStatus(), order.isPaid(),
                                    order.getCallbackUrl(), order.getPrice(), order.getCurrency(), gameUserId);
                            // Stops after one order. Each consumeFinish resumes at most one stored
                            // order, and the next is picked up when that one finishes.
                            break;
                        }
                    }
                }
            }
        });
        LogUtil.d("IAPListener.consumeFinish.6");
    }

    public final void serverHandleError(final String orderId, final String errorMsg){
        if (PaySdkConfig.getInstance(appContext).getExnet()){
            LogUtil.d("IAPListener.serverHandleError.1");
            ThreadUtil2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Server-side errors are reported with fixed code 10.
                    SdkCallbackManager.notifyOrderResult(orderId, 10, errorMsg);
                }
            });
            LogUtil.d("IAPListener.serverHandleError.2");
        } else {
            ThreadUtil2.runOnMainThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
        LogUtil.d("IAPListener.serverHandleError.3");
    }

}
