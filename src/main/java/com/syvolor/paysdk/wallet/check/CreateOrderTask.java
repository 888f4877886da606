/*
 * Builds a signed JSON create-order request, posts it to the create-order URL and hands the reply
 * to OrderParamsCallback, which forwards it to the PayProcess.OrderCallback stored here. It runs
 * on whatever thread calls run; PayProcess starts it on a new one. Any exception while building or
 * sending goes to the same callback's onError.
 */
package com.syvolor.paysdk.wallet.check;

import android.app.Activity;

import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.util.SignUtils;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Requests the pay order params from the server.
 */
final class CreateOrderTask implements Runnable {
				final PayProcess payProcess;
				final Activity activity;
				final String currency;
				final Double amount;
				final PayProcess.OrderCallback callback;
				CreateOrderTask(PayProcess payProcess,Activity activity,String currency,Double putforAmount,PayProcess.OrderCallback callback) {
					this.payProcess = payProcess;
					this.activity = activity;
					this.currency = currency;
					this.amount = putforAmount;
					this.callback = callback;

				}

	@Override
	public final void run() {
					try {
						List<Header> headers =  HeaderManager.instance.getHeaders();

						String orderId = payProcess.payInfo.getGooglePayOrderId2();
						String packageName = activity.getPackageName();

						JSONObject jsonObject = new JSONObject();
						JSONObject jsonObject_storeinfo = new JSONObject();

						SignUtils.putString(jsonObject, "cp_id", PaySdkConfig.getInstance(activity).getCpidForLog());
						SignUtils.putString(jsonObject, "game_id", PaySdkConfig.getInstance(activity).getGameIdForLog());
						SignUtils.putString(jsonObject, "package_name", packageName);
						SignUtils.putString(jsonObject, "cp_order_id", orderId);
						SignUtils.putString(jsonObject, "extra_params", payProcess.payInfo.getUId3());
						// Seconds since the epoch: 1234567 ms becomes "1234".
						SignUtils.putString(jsonObject, "timestamp", String.valueOf(System.currentTimeMillis() / 1000));

						SignUtils.putString(jsonObject, "cp_order_id", orderId);
						// store_info, with amount and currency, is sent only when currency is
						// non-null; otherwise amount is dropped.
						if (currency != null) {
							SignUtils.putValue(jsonObject_storeinfo, "amount", amount);
							SignUtils.putString(jsonObject_storeinfo, "currency", currency);
							SignUtils.putValue(jsonObject, "store_info", jsonObject_storeinfo);
						}

						SignUtils.signJson(jsonObject);

						// The body is plain JSON, with encryption and gzip off;
						// OrderParamsCallback keeps this task so it can reach the callback.
						SignUtils.parseResponse(HttpRequestBuilder.create(activity, UrlConfig.createOrderUrl(), headers)
								.setEncrypt(false)
								.setGzip(false)
								.setContentType("application/json")
								.setBody(jsonObject.toString())
								.build(), new OrderParamsCallback(this));
					} catch (Exception e) {
						// Errors carry the fixed raw result "GA-subs_getPaymentParamsError" and
						// code -1; with no callback they are dropped.
						if (null != callback)
							callback.onError("GA-subs_getPaymentParamsError", -1, e.getMessage());
					}

	}
}
