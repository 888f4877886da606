/*
 * Runs pay requests on the worker thread of an IntentService and reports their outcomes through
 * one static PayCallback. Callers use startPayService to store the callback and send an intent
 * carrying the request type and pay info, or checkLostHistory to send only the lost-record
 * request. onHandleIntent sends the lost-record request straight to the Google and Samsung
 * handlers. It passes the other two request types to PayInfoDispatcher, which calls back with
 * Google info, Samsung info or an error. Each handler gets a listener that forwards results to the
 * static callback; onDestroy clears that callback, so it must be set before each pay request.
 */
package com.lanvevex.paysdk.wallet;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lanvevex.common.util.LogUtil;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.component.ActivityClassResolver;
import com.syvolor.paysdk.wallet.BasePayInfo;
import com.syvolor.paysdk.wallet.PayCallback;
import com.syvolor.paysdk.wallet.PayInfoDispatcher;
import com.syvolor.paysdk.wallet.handler.GooglePayHandler;
import com.syvolor.paysdk.wallet.handler.PayHandler;
import com.syvolor.paysdk.wallet.handler.SamsungPayHandler;
import com.syvolor.paysdk.wallet.payinfo.SamsungPayInfo;

/**
 * 处理谷歌/三星支付请求的service,结果通过监听器回调.
 * 
 */
public class GooglePayService extends IntentService {

    /** 单次服务调用可以调用的支付功能包含:创建订单/检查并提交订单/检查丢失记录 */
    public static enum GooglePayRequestType {
        /**
         * CREATE_ORDER leads to startPay and CHECK_AND_DELIVERY to checkAndDeliver on the chosen
         * handler; CHECK_LOST_HISTROY skips dispatch and needs neither pay info nor a callback.
         */
        CREATE_ORDER,
        CHECK_AND_DELIVERY, CHECK_LOST_HISTROY;
    }

    /**
     * Shared by every request: a later startPayService call replaces it, so only the latest caller
     * receives results, and it is null after onDestroy.
     */
    private static PayCallback orderListener;

    /**
     * Holds the handler built for the current request; it is overwritten on each dispatch and
     * dropped in onDestroy.
     */
    PayHandler payHandler = null;
    public GooglePayService() {
        super("GooglePayService");
    }

    /**
     * 外部(Activity)开启服务的静态入口.该服务按请求参数进行创建订单/检查并提交订单.
     * 
     * @param context 当前活动
     * @param basePayInfo 支付信息
     * @param listener 一个事件监听器,用于观察事件改变
     * @param requestType 创建订单/检查提交订单
     */
    public static void startPayService(Context context, BasePayInfo basePayInfo, PayCallback listener, GooglePayRequestType requestType) {
        // Checked before the intent is sent so a pay request is not queued without a receiver;
        // onHandleIntent checks again because onDestroy may clear it in between.
        if (listener == null) {
            throw new IllegalStateException("OnSyvolorOrderListener can't be null.");
        }

        // set listener.
        orderListener = listener;

        ActivityClassResolver.getInstance();
        Intent intent = new Intent(context, ActivityClassResolver.resolveClass(context,GooglePayService.class));
        // onHandleIntent reads these back under the same keys, "RequestType" and "payInfo".
        intent.putExtra("RequestType", requestType);
        intent.putExtra("payInfo", basePayInfo);

        // create an intent as request to start GooglePayService.
        context.startService(intent);
    }

    public static void checkLostHistory(Context context) {
        // A null context returns silently here, unlike startPayService, which throws for a null
        // callback.
        if (context == null) return;
        ActivityClassResolver.getInstance();
        Intent intent = new Intent(context, ActivityClassResolver.resolveClass(context, GooglePayService.class));
        intent.putExtra("RequestType", GooglePayRequestType.CHECK_LOST_HISTROY);
        context.startService(intent);
    }

    /**
     * 当服务(GooglePayService)启动时,会调用这个方法.
     * 先从传进来的intent对象(封装了请求的参数)获取当前请求的操作,
     * 针对不同的操作进行相应的请求操作
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // 获取当前请求的操作,如创建订单/检查并提交订单
        final GooglePayRequestType requestType = (GooglePayRequestType) intent
                .getSerializableExtra("RequestType");
        // The lost-record check runs Google and then Samsung, both with this service as context,
        // and reports nothing to orderListener.
        if (requestType == GooglePayRequestType.CHECK_LOST_HISTROY) {
            GooglePayHandler.checkLostGooglePurchases(this);
            SamsungPayHandler.checkLostSamsungPurchases(this);
        } else {
            // Reached when onDestroy cleared the static callback after startPayService stored it
            // but before this intent ran.
            if (orderListener == null) {
                throw new IllegalStateException("OnSyvolorOrderListener can't be null.");
            }
            final BasePayInfo payInfo=intent.getParcelableExtra("payInfo");
            

            // 将支付结果通过监听器接口回调外部操作(Activity)
            final PayHandler.PayListener listener = new PayHandler.PayListener() {
                // Each callback reads orderListener at call time, so results that arrive after
                // onDestroy are dropped instead of failing on null.
                @Override
                public void onPayResult(boolean isSuccess, BasePayInfo payInfo, String errorMsg) {
                    if (orderListener != null) {
                        orderListener.onPayResult(isSuccess, payInfo, errorMsg);
                    }
                }

                @Override
                public void onConsumeResult(boolean isSuccess, BasePayInfo payInfo, String errorMsg) {
                    LogUtil.d("checkAndDeliveryGooglePay OnServerActionOrderListener:"+isSuccess);
                    if (orderListener != null) {
                        LogUtil.d("checkAndDeliveryGooglePay OnServerActionOrderListener noEmpty:");
                        orderListener.onConsumeResult(isSuccess, payInfo, errorMsg);
                    }
                }

                @Override
                public void onError(BasePayInfo payInfo, String errMsg) {
                    // Copied to a local so the null check and the call use the same reference.
                    // Handler errors always surface as a failed pay result, even for
                    // CHECK_AND_DELIVERY.
                    PayCallback callback = orderListener;
                    if (callback != null) {
                        callback.onPayResult(false, payInfo, errMsg);
                    }

                    LogUtil.d("GooglePayService.alertCreateOrderError.2");

                    LogUtil.d("GooglePayService.alertCreateOrderError.3");
                }
            };

            // Dispatch by pay info type (Google / Samsung).
            PayInfoDispatcher.dispatchPayInfo(payInfo, new PayInfoDispatcher.PayInfoCallback() {

                @Override
                public void onGooglePayInfo(GooglePayInfo googlePayInfo) {
                    try{
                        // Wrapped in its own try so a tracking failure cannot stop the payment
                        // step below.
                        TrackingHelper.logMarkWithValue(GooglePayService.this.getApplicationContext(), "pylt", "GA-ServiceInfoTRrance", "CporderId:"+googlePayInfo.getGooglePayOrderId2());
                    }catch(Exception ex){
                        
                    }
                    // Any Throwable from building or starting the handler is only logged through
                    // TrackingHelper; the caller's callback hears nothing of it.
                    try {
                        payHandler = new GooglePayHandler(googlePayInfo, listener);
                        // CHECK_LOST_HISTROY has no case because that type is handled before
                        // dispatch and never gets here.
                        switch (requestType) {
                            case CREATE_ORDER:
                                payHandler.startPay(GooglePayService.this);
                                return;
                            case CHECK_AND_DELIVERY:
                                payHandler.checkAndDeliver(GooglePayService.this);
                                return;
                        }
                    } catch (Throwable e) {
                        try{
                            TrackingHelper.logMarkWithValue(GooglePayService.this, "pylt", "onPaymentServiceFail", e.getMessage());
                        }catch(Exception ex){
                            
                        }
                    }
                }

                @Override
                public void onError(String msg) {
                    try {
                        if (orderListener != null) {
                            // A dispatch error goes to the callback matching the request:
                            // CREATE_ORDER reports a failed pay result, CHECK_AND_DELIVERY a
                            // failed consume result, both with the pay info from the intent.
                            switch (requestType) {
                                case CREATE_ORDER:
                                    orderListener.onPayResult(false, payInfo, msg);
                                    break;
                                case CHECK_AND_DELIVERY:
                                    orderListener.onConsumeResult(false, payInfo, msg);
                                    break;
                            }
                        }
                    } catch (Throwable e) {
                        try{
                            TrackingHelper.logMarkWithValue(GooglePayService.this, "pylt", "onPaymentServiceFail", e.getMessage());
                        }catch(Exception ex){
                            
                        }
                    }
                }

                @Override
                public void onSamsungPayInfo(SamsungPayInfo samsungInfo) {
                    try{
                        TrackingHelper.logMarkWithValue(GooglePayService.this.getApplicationContext(), "pylt", "SA-ServiceInfoTrance", "CporderId:"+samsungInfo.getGooglePayOrderId2());
                    }catch(Exception ex){
                        
                    }
                    try {
                        // Follows the same path as the Google branch but with SamsungPayHandler,
                        // and it replaces any earlier payHandler.
                        payHandler = new SamsungPayHandler(samsungInfo, listener);
                        switch (requestType) {
                            case CREATE_ORDER:
                                payHandler.startPay(GooglePayService.this);
                                return;
                            case CHECK_AND_DELIVERY:
                                payHandler.checkAndDeliver(GooglePayService.this);
                                return;
                        }
                    } catch (Throwable e) {
                        try{
                            TrackingHelper.logMarkWithValue(GooglePayService.this, "pylt", "onPaymentServiceFail", e.getMessage());
                        }catch(Exception ex){
                            
                        }
                    }
                }

            });
        }
    }

    @Override
    public void onDestroy() {
        // After this, results from a handler still running are dropped until the next
        // startPayService call stores a new callback.
        orderListener = null;           //清理监听器
        if (payHandler != null) {
            payHandler = null;
        }
        super.onDestroy();
    }
    

}
