/*
 * Verifies Samsung purchases with the pay center and recovers unhandled Samsung purchases.
 * startPay makes no request and reports success at once. checkAndDeliver sends the purchase fields
 * as a signed JSON body and maps the reply, as parsed by SignUtils, onto onConsumeResult.
 * checkLostSamsungPurchases takes the first stored record and dispatches it by type. For a Samsung
 * record it queries the Samsung IAP library, then either hands the qualifying items to the
 * wallet's lost-pay monitor or deletes the record.
 */
package com.syvolor.paysdk.wallet.handler;

import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.lanvevex.paysdk.wallet.GooglePayInfo;
import com.samsung.android.sdk.iap.lib.b.d;
import com.stone.endpoints.UrlConfig;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.paysdk.wallet.PayInfoDispatcher;
import com.syvolor.paysdk.wallet.SamsungPayWallet;
import com.syvolor.paysdk.wallet.payinfo.CommonPayInfo;
import com.syvolor.paysdk.wallet.payinfo.SamsungPayInfo;
import com.syvolor.paysdk.wallet.records.CommonRecordStore;
import com.syvolor.util.SignUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public final class SamsungPayHandler extends PayHandler<SamsungPayInfo> {

	public SamsungPayHandler(SamsungPayInfo payInfo, PayListener listener) {
		super(payInfo, listener);
	}

	@Override
	public void startPay(Context context) {
		listener.onPayResult(true, payInfo, null);
	}

	@Override
	public void checkAndDeliver(final Context context) {
		// The null checks report failure with a short reason instead of throwing; with a null
		// payInfo the listener receives null as the pay info.
		if (context == null) {
			listener.onConsumeResult(false, payInfo, "contextNull");
			return;
		}
		if (payInfo == null) {
			listener.onConsumeResult(false, payInfo, "payInfoNull");
			return;
		}
		// Tracking is wrapped so that a failure there never stops the check.
		try {
			TrackingHelper
					.logMarkWithValue(
							context,
							"pylt",
							"SA-samsung_checkAndDeliverScriptionStart",
							"DeveloperPayload:"
									+ payInfo.getPassThroughParam());
		} catch (Exception e) {
		}
		try {
			List<Header> headers = HeaderManager.instance.getHeaders();
			String url = UrlConfig.checkSamsungPayResultUrl();

			// The body is JSON rather than name-value pairs as in GooglePayHandler, and item_id
			// carries getExt2().
			JSONObject params = new JSONObject();
			SignUtils.putString(params, "item_id", payInfo.getExt2());
			SignUtils.putString(params, "item_price", payInfo.getItemPrice());
			SignUtils.putString(params, "currency_code",
					payInfo.getCurrencyCode());
			SignUtils.putValue(params, "type", payInfo.isPriceFixed());
			SignUtils.putString(params, "payment_id", payInfo.getPaymentId());
			SignUtils
					.putString(params, "purchase_id", payInfo.getPurchaseId());
			SignUtils.putString(params, "purchase_date",
					payInfo.getPurchaseDate());
			SignUtils.putString(params, "verify_url", payInfo.getVerifyUrl());
			SignUtils.putString(params, "pass_through_param",
					payInfo.getPassThroughParam());

			SignUtils.putString(params, "package_name", context.getPackageName());
			// timestamp is in whole seconds, so 12,345,678 ms becomes "12345".
			SignUtils.putString(params, "timestamp",
					String.valueOf(System.currentTimeMillis() / 1000L));
			// signJson runs once every field, including timestamp, is in params, and params is
			// serialized only after that.
			SignUtils.signJson(params);
			String response = HttpRequestBuilder.create(context, url, headers)
					.setShowLoading(false).setRetryOnFail(false).setContentType("application/json")
					.setBody(params.toString()).executeWithBody();
			LogUtil.d("checkAndDeliveryGooglePay Result:" + response);
			// SignUtils.parseResponse decides between the two callbacks; no main-thread posting is
			// done here, unlike GooglePayHandler. The error reason joins the code, the message and
			// the raw reply after the markers "--code:", "--msg:" and "--originResult:".
			SignUtils.parseResponse(response, new SignUtils.ResultCallback() {

				@Override
				public void onSuccess(String response) {
					LogUtil.d("checkAndDeliveryGooglePay onSucceed:"
							+ response);
					listener.onConsumeResult(true, payInfo, "");
				}

				@Override
				public void onError(String response, int responseCode,
						String errorMessage) {
					LogUtil.d("checkAndDeliveryGooglePay onError:" + response);
					listener.onConsumeResult(false, payInfo, "--code:"
							+ responseCode + "--msg:" + errorMessage
							+ "--originResult:" + response);
				}
			});
		} catch (Exception e) {
			// Any exception while building, signing, sending or parsing is reported as
			// "--processError:" followed by its message.
			LogUtil.d("checkAndDeliveryGooglePay Exception:" + e.getMessage());
			listener.onConsumeResult(false, payInfo,
					"--processError:" + e.getMessage());
		}
	}

	/**
	 * Handles only the first stored record per call, so later records wait for a later call; every
	 * Throwable is swallowed.
	 */
	public static void checkLostSamsungPurchases(final Context context) {
		if (context == null)
			return;
		try {
			ArrayList<CommonPayInfo> arrayList = CommonRecordStore
					.query(context);
			final ArrayList<CommonPayInfo> payInfos = arrayList;
			if (payInfos == null || payInfos.size() == 0)
				return;
			PayInfoDispatcher.dispatchPayInfo(payInfos.get(0),
					new PayInfoDispatcher.PayInfoCallback() {

						// Google records are ignored here and stay in the store.
						@Override
						public void onGooglePayInfo(GooglePayInfo payInfo) {
						}

						@Override
						public void onError(String message) {
							// A record that cannot be dispatched is deleted, so it is not tried
							// again.
							CommonRecordStore.delete(context,
									payInfos.get(0));
						}

						@Override
						public void onSamsungPayInfo(final SamsungPayInfo payInfo) {
							try {
								TrackingHelper.logMarkWithValue(context, "pylt",
										"SA-onSamsungLostPayInfoFound", "");
							} catch (Exception e) {
							}
							try {
								// The library object is obtained from the application context,
								// given SamsungPayWallet.mode and queried with "all"; its answer
								// arrives in the callback below.
								d mpurchase;
								mpurchase = d
										.a(context.getApplicationContext());
								mpurchase.a(SamsungPayWallet.mode);
								mpurchase
										.a("all",
												new com.samsung.android.sdk.iap.lib.c.b() {
													@Override
													public void a(
															com.samsung.android.sdk.iap.lib.e.c result,
															ArrayList<com.samsung.android.sdk.iap.lib.e.d> lostitems) {

														try {
															TrackingHelper
																	.logMarkWithValue(
																			context,
																			"pylt",
																			"SA-onCheckLostHistroy-"
																					+ (result != null
																							&& result
																									.a() == 0),
																			"");
														} catch (Exception e) {
														}
														// Only a zero result code is acted on; a null or
														// non-zero result leaves the record stored for a
														// later check.
														if (result != null
																&& result
																		.a() == 0) {
															List<com.samsung.android.sdk.iap.lib.e.d> purchases = new ArrayList<com.samsung.android.sdk.iap.lib.e.d>();
															if (lostitems != null) {
																for (int i = 0; i < lostitems
																		.size(); i++) {
																	lostitems
																			.get(i)
																			.e();
																	com.samsung.android.sdk.iap.lib.e.d sub = lostitems
																			.get(i);
																	// Items are kept only when sub.d() returns true.
																	// Once any are kept they go to the lost-pay monitor,
																	// and the return skips the delete below, so the
																	// record stays in the store.
																	if (sub.d()) {
																		purchases
																				.add(sub);
																	}
																}
															}
															if (purchases
																	.size() > 0) {
																SamsungPayWallet
																		.getInstance()
																		.getLostPayMonitor()
																		.handle(context,
																				purchases);
																return;
															}

														}
														// Reached on a zero result when no item qualifies;
														// the record is then removed.
														if (result != null
																&& result
																		.a() == 0) {
															CommonRecordStore
																	.delete(context,
																			payInfo);
														}
													}
												});
							} catch (Throwable e) {
							}
						}
					});
		} catch (Throwable e) {
		}
	}

}
