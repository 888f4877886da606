/*
 * Receives pay-center results for a GooglePayTask and drives the billing helper from them.
 * onPayResult runs after order creation: it launches the purchase flow and, on success, stores a
 * local record and completes the purchase with a new callback holding the bought purchase.
 * onConsumeResult runs after the check and delivery: it either ends the task or consumes the
 * purchase and deletes the stored records, choosing the finish flag from the check type.
 */
package com.syvolor.paysdk.wallet.check;

import android.app.Activity;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Purchase;
import com.lanvevex.paysdk.wallet.GooglePayRecordHelper;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.wallet.BasePayInfo;
import com.syvolor.paysdk.wallet.GooglePayRecordStore;
import com.syvolor.paysdk.wallet.PayCallback;

final class PurchaseFlowCallback implements PayCallback {
	
	final GooglePayTask task;
	final Activity activity;
	/**
	 * Null when the callback is built before a purchase exists. The callback created after a
	 * successful flow carries the purchase returned by it.
	 */
	final Purchase purchase;
	PurchaseFlowCallback(GooglePayTask task, Activity activity, Purchase purchase) {
		this.task = task;
		this.activity = activity;
		this.purchase = purchase;
	}

	@Override
	public void onPayResult(boolean isSuccess, BasePayInfo order,
			String logText) {
		if (isSuccess) {
			try {
				TrackingHelper.logMarkWithValue(activity, "pylt",
					"GA-onOrderCreated",
					"CporderId:" +task.payInfo.getGooglePayOrderId2()
							+ GooglePayTask.buildLogSuffix());
			} catch (Exception e) {
				GooglePayTask.logError(activity, e);
			}			
			// Launches the flow for the order's SKU and passes the order ID as the flow's extra
			// data. The result comes back through GooglePayTask.onActivityResult.
			task.iabHelper
					.launchPurchaseFlow(activity, order.getExt2(), 10001,
							new IabHelper.OnIabPurchaseFinishedListener() {
								@Override
								public void onIabPurchaseFinished(IabResult result,
										Purchase purchase) {
									try {
										TrackingHelper.logMarkWithValue(activity,
												"pylt",
												"GA-onIabPurchaseFinished",
												"CporderId:"+task.payInfo.getGooglePayOrderId2()
														+ "--result:"
														+ (result == null?false:result.isSuccess())
														+ GooglePayTask.buildLogSuffix());
									} catch (Exception e) {
										GooglePayTask.logError(activity, e);
									}
									if (result.isSuccess()) {
										// The local record is inserted before completion. If the
										// insert fails the task ends without checking or
										// delivering the purchase.
										GooglePayRecordHelper.DbResult dbResult = GooglePayRecordHelper.insert(activity,task.payInfo);
										if(dbResult.isSuccess){
											try {
												TrackingHelper.logMarkWithValue(activity,
														"pylt",
														"GA-queryonIabPurchaseFinished",
														"CporderId:"
																+ task.payInfo.getGooglePayOrderId2()
																+ GooglePayTask.buildLogSuffix());
											} catch (Exception e) {
												GooglePayTask.logError(activity, e);
											}
											// A new callback is built with the just-bought
											// purchase so onConsumeResult has something to
											// consume.
											GooglePayBase.completePurchase(activity, task.payInfo, purchase,
													new PurchaseFlowCallback(task,activity, purchase));								
										}else{
											task.finishStep(activity, true, "InsertRecordLocal",
													dbResult.failedMsg);
										}
									} else {
										task.finishStep(activity,
												true, "IabPurchaseFinished",
												result.getMessage());
									}
								}
							}, order.getGooglePayOrderId2());
		} else {
			// Order creation failed, so no purchase flow is started.
			task.finishStep(activity, true,
					"OrderCreatedInPayCenter", logText);
		}
	}
	@Override
	public void onConsumeResult(boolean isInitCheck, BasePayInfo order,
			String logText) {
		try {
			TrackingHelper.logMarkWithValue(activity, "pylt",
					"GA-onOrderCheckAndDelivery-" + isInitCheck,
					"CporderId:" + task.payInfo.getGooglePayOrderId2()
							+ "--Step:"
							+ 0 + GooglePayTask.buildLogSuffix());
		} catch (Exception e) {
			GooglePayTask.logError(activity, e);
		}
		// A non-init check without consumeOnCheck ends here with finish=true and leaves the
		// purchase unconsumed. With isInitCheck=false and consumeOnCheck=true, the purchase is
		// consumed as for an init check.
		if (!isInitCheck && !task.consumeOnCheck) {
			task.finishStep(activity, true,
					"OrderCheckAndDelivery", logText);
		} else {
			task.iabHelper.consumeAsync(purchase,
				new IabHelper.OnConsumeFinishedListener() {
					@Override
					public void onConsumeFinished(Purchase purchase,
							IabResult result) {
						if (result.isSuccess()) {
							try{
							    // The record store delete only logs its failures and never decides
							    // the outcome.
							    GooglePayRecordStore.OperationResult operationResult = GooglePayRecordStore.deleteBySku(activity,task.payInfo);
							    //成功和失败都会向下执行
							    if(!operationResult.success){
							    	throw new Exception("deleteHistroyError_"+ operationResult.message);
							    }
							}catch(Throwable th){
								try{
									TrackingHelper.logMarkWithValue(
											activity,
											"pylt",
											"GA-deletePayCheckHistroyError",
											"CporderId:"
													+ task.payInfo.getGooglePayOrderId2()
													+ GooglePayTask.buildLogSuffix() + "--reason:"+th.getMessage());
								}catch(Exception e){
									GooglePayTask.logError(activity, e);
								}
							}
							// Only this delete's result chooses between the failure and success
							// finishes below.
							GooglePayRecordHelper.DbResult dbResult =GooglePayRecordHelper.delete2(activity, task.payInfo);

							// Only this path passes false to finishStep, after both the consume
							// and the local delete have succeeded for a passed check.
							if (!dbResult.isSuccess)
								task.finishStep(activity, true,
										"onConsumeFinished-LocalRecordDelete-FAIL",
										dbResult.failedMsg);
							else
								task.finishStep(activity, !isInitCheck,
										"onConsumeFinished-LocalRecordDelete-SUCCESS",
										isInitCheck ? "success" : logText);
						} else {
							// A failed consume leaves both local records in place and ends the
							// task as failed.
							task.finishStep(activity, true,
									"ConsumeFinished-RESULT-FAIL",
									result.getMessage());

						}
					}
				});
		}
	}
}
