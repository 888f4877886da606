/*
 * Base for pay flows over a BasePayInfo subclass, holding the order's pay info, a progress
 * listener and whether the flow began from init. createPayOrder runs a CreateOrderTask on a new
 * thread, sending server params to a JsonResultCallback and any failure to finishStep. finishStep
 * ends a flow: between the listener's onStart2 and onEnd it reports the order result through
 * SdkCallbackManager, code 5 on failure or 3 on success. Static strings set by the constructor add
 * device context to the tracking marks built with buildLogSuffix.
 */
package com.syvolor.paysdk.wallet.check;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.PackageUtil2;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.wallet.GooglePayService;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.view.DialogAskToBindAccount;
import com.syvolor.paysdk.wallet.BasePayInfo;
import com.syvolor.paysdk.wallet.PayCallback;

import org.json.JSONObject;

/**
 * Process each kind of different pay.
 */
public abstract class PayProcess<RealPayInfo extends BasePayInfo> implements PayLifecycle {

	private boolean fromInit = false;
	protected RealPayInfo payInfo = null;
	ProgressListener listener = new ProgressListener() {
		@Override public void onStart2() {}
		@Override public void onEnd() {}
	};
	/**
	 * Result route for CreateOrderTask and OrderParamsCallback; onSuccess gets null params when
	 * the reply cannot be parsed.
	 */
	interface OrderCallback {
		void onSuccess(JSONObject paramObject);
		void onError(String rawResult, int code, String msg);
	}
	public interface JsonResultCallback {
		void onResult(JSONObject paramObject);
	}
	public interface ProgressListener {
		void onStart2();
		void onEnd();
	}

	
	public PayProcess(Context context, ProgressListener listener, RealPayInfo googlePayInfo, boolean isFromInit) {
		this.fromInit = isFromInit;
		this.payInfo = googlePayInfo;
		this.listener = listener;
		try{
			// These probe strings are static, so each new instance overwrites what every
			// instance's log suffix shows; a failed probe leaves the "e" marker.
			inVersionInfo =  "--inV:"+FingerInfo.inVa(context);
		}catch (Exception e){
			inVersionInfo = "--inV:e";
		}
		try {
			if (PackageUtil2.getInstalledPackageInfo(context, "com.android.vending") == null) {
				playInfo =  "--WithPlay:false";
			} else {
				playInfo =  "--WithPlay:true";
			}
		} catch (Exception e1) {
			playInfo =  "--WithPlay:e";
		}
	}

	protected final boolean isFromInit() {
		return fromInit;
	}



	static String inVersionInfo = "InV";
	static String playInfo = "Play";
	/**
	 * Example suffix at 1234 ms: "--TS:1234--inV:e--WithPlay:true".
	 */
	protected static String buildLogSuffix(){
		return "--TS:"+System.currentTimeMillis()+inVersionInfo+playInfo;
	}

	/**
	 * A failing tracking mark is reported as a mark of its own; if that also throws, only logcat
	 * gets the message.
	 */
	protected static void logError(Context context,Exception exception){
		try {

			TrackingHelper.logMarkWithValue(context,"pylt", "GA-SendLogErr",exception.getMessage());
		}catch (Exception ex){
			Log.e("SendLogErr",ex.getMessage());
		}
	}

	protected static void createOrder(Context context, BasePayInfo googlePayInfo, PayCallback payCallback) {
		GooglePayService.startPayService(context, googlePayInfo, payCallback, GooglePayService.GooglePayRequestType.CREATE_ORDER);
	}

	static void checkAndDeliver(Context context, BasePayInfo googlePayInfo, PayCallback payCallback){
		GooglePayService.startPayService(context, googlePayInfo, payCallback,  GooglePayService.GooglePayRequestType.CHECK_AND_DELIVERY);
	}

	/**
	 * When canNotPay is true, this toasts the localized create-order error plus stepResult and
	 * reports code 5 with that text at once. When false, it may show the bind-account dialog and
	 * posts code 3 to the main thread, so onEnd can run before that result arrives.
	 */
	protected void finishStep(final Context context, boolean canNotPay, String finishStep, String stepResult) {
		listener.onStart2();
		if (canNotPay) {
			try{TrackingHelper.logMarkWithValue(context,"pylt", "GA-exit-withStepFailed","stepName:"+finishStep+"--msg"+stepResult+buildLogSuffix());
			}catch (Exception e){logError(context,e);}
			TrackingHelper.logMarkWithValue(context, "gwpay", finishStep, stepResult);
			String createOrderError = ResourceUtil2.getString(context, "witchsplay_create_order_error", "") + " " + stepResult;
			ToastUtil.showShortAtBottom(createOrderError,  context);
			TextUtils.isEmpty(stepResult);
			SdkCallbackManager.notifyOrderResult(payInfo.getGooglePayOrderId2(), 5, createOrderError);
		} else {
			try{TrackingHelper.logMarkWithValue(context,"pylt", "GA-exit-withStepOriginal","stepName:"+finishStep+"--msg"+stepResult+buildLogSuffix());
			}catch (Exception e){logError(context,e);}
			DialogAskToBindAccount.showDialogWhenLoginIfSuitable(SdkCallbackManager.appContext, DialogAskToBindAccount.KEY_CONSUME);
			ThreadUtil2.runOnMainThread(new Runnable() {
				@Override
				public final void run() {
					SdkCallbackManager.notifyOrderResult(payInfo.getGooglePayOrderId2(), 3, "noError");
				}
			});
		}
		listener.onEnd();
	}



	/**
	 * The mark records only whether currency is non-blank. Params go to jsoResultCallback when it
	 * is non-null, and errors end the flow through finishStep with the code, message and raw
	 * reply.
	 */
	protected final void createPayOrder(final Activity activity, Double amont, String currency, final JsonResultCallback  jsoResultCallback) {
		try{TrackingHelper.logMarkWithValue(activity,"pylt", "CA-createPayOrder","CporderId:"+payInfo.getGooglePayOrderId2()+"--WithDetails:"+(!StringUtil.isBlank(currency))+buildLogSuffix());
		}catch (Exception e){try{logError(activity,e);}catch (Exception ee){ logError(activity,ee);}}
		final OrderCallback callback = new OrderCallback() {
			@Override
			public final void onSuccess(JSONObject jsonResult) {
				if(null!=jsoResultCallback){
					jsoResultCallback.onResult(jsonResult);
				}
			}
			@Override
			public final void onError(String rawResult, int resultCode, String msg) {
				finishStep(activity, true, "createOrder", "createOrderFail--code:" + resultCode + "--msg:" + msg + "--originResult:" + rawResult);
			}
		};
		// The request runs on a new thread, so this method returns before either callback fires.
		ThreadUtil2.runInNewThread(new CreateOrderTask(this, activity, currency, amont, callback));
	}

}
