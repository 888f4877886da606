/*
 * Runs one Google Play billing check for a single pay info. start builds the billing helper and
 * attaches a listener whose callbacks only record tracking marks for each billing service call,
 * tagged with the order ID. Once setup succeeds it saves the pay info to the record store and
 * queries inventory, handing the result to InventoryFinishedListener, which in turn drives
 * PurchaseFlowCallback. Every failure path ends in finishStep, which disposes the helper before
 * passing on to the base class. consumeOnCheck and the helper are shared with those two classes.
 */
package com.syvolor.paysdk.wallet.check;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.wallet.GooglePayInfo;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.wallet.GooglePayRecordStore;

import java.util.ArrayList;

public final class GooglePayTask extends GooglePayBase {

	/**
	 * Assigned in start and used by InventoryFinishedListener and PurchaseFlowCallback to launch
	 * purchases and consume them; it stays null until start runs.
	 */
	IabHelper iabHelper;
	/**
	 * Built on the first successful setup and reused afterwards, so repeated setups query with the
	 * same listener instance.
	 */
	IabHelper.QueryInventoryFinishedListener inventoryListener = null;
	/**
	 * When true, a non-init order check still consumes the purchase instead of finishing at once.
	 * See PurchaseFlowCallback.onConsumeResult.
	 */
	boolean consumeOnCheck = false;

	/**
	 * Takes fromInit before payInfo, the reverse of the super constructor's order, so the
	 * arguments are reordered in the call below.
	 */
	public GooglePayTask(Context context, ProgressListener listener,
			boolean fromInit, GooglePayInfo payInfo, boolean consumeOnCheck) {
		super(context, listener, payInfo, fromInit);
		this.consumeOnCheck = consumeOnCheck;
	}

	@Override
	public void start(final Activity activity) {
		try {
			// The public key comes from the configuration for the given activity.
			iabHelper = new IabHelper(activity,
					SyvolorConfig.getGwPublickey(activity));
			// Each callback below only writes a tracking mark. Its exceptions are caught and
			// logged so a logging failure never interrupts the billing call it observes.
			iabHelper.setAidlListener(new IabHelper.AIDLListener() {

				@Override
				public void onIsBillingSupported(int response, int getSkusDetailsResponse, 
						String packageName, String getSkuDetailsEnabled) {
					try {
						TrackingHelper.logMarkWithValue(activity, "pylt",
								"GA-onIsBillingSupported", "CporderId:"
										+ payInfo.getGooglePayOrderId2() + "--result:"
										+ response + buildLogSuffix());
					} catch (Exception e) {
						logError(activity, e);
					}
				}

				@Override
				public void onGetSkuDetails(Bundle skuDetails, int response, 
						String packageName, String actionNamePass, Bundle skusBundle) {
					try {
						TrackingHelper.logMarkWithValue(activity, "pylt",
								"GA-onGetSkuDetails", "CporderId:"
										+ payInfo.getGooglePayOrderId2() + "--result:"
										+ skuDetails + "--skusBundle:" +skusBundle+ buildLogSuffix());
					} catch (Exception e) {
						logError(activity, e);
					}
				}

				@Override
				public void onGetSkuDetails(ArrayList<String> skuDetails) {
					try {
						TrackingHelper.logMarkWithValue(activity, "pylt",
								"GA-onGetSkuDetailsString", "CporderId:"
										+ payInfo.getGooglePayOrderId2() + "--response:"
										+ skuDetails + buildLogSuffix());
					} catch (Exception e) {
						logError(activity, e);
					}
				}

				@Override
				public void onGetBuyIntent(Bundle response, int responseCode, 
						String packageName, String actionNamePass, String productIdPass, String developerPayload) {
					try {
						TrackingHelper.logMarkWithValue(activity, "pylt",
								"GA-onGetBuyIntent", "CporderId:"
										+ payInfo.getGooglePayOrderId2() + "--result:"
										+ response + buildLogSuffix());
					} catch (Exception e) {
						logError(activity, e);
					}
				}

				@Override
				public void onGetPurchases(Bundle purchases, int response, 
						String packageName, String getSubscriptionsPass, String continueToken) {
					try {
						TrackingHelper.logMarkWithValue(activity, "pylt",
								"GA-onGetPurchases", "CporderId:"
										+ payInfo.getGooglePayOrderId2() + "--result:"
										+ purchases + buildLogSuffix());
					} catch (Exception e) {
						logError(activity, e);
					}
				}

				@Override
				public void onGetPurchases(ArrayList<String> myskus ,ArrayList<String> responseList,ArrayList<String> signatureList) {
					try {
						TrackingHelper.logMarkWithValue(activity, "pylt",
								"GA-onGetPurchasesString", "CporderId:"
										+ payInfo.getGooglePayOrderId2() + "--ownedSkus:"
										+ myskus + "--purchaseDataList:"
										+ responseList +"--signatureList:"+signatureList+ buildLogSuffix());
					} catch (Exception e) {
						logError(activity, e);
					}
				}

				@Override
				public void onConsumePurchase(int response, int packageNameResult,
						String packageName, String actionName) {
					try {
						TrackingHelper.logMarkWithValue(activity, "pylt",
								"GA-onConsumePurchase",
								"CporderId:" + payInfo.getGooglePayOrderId2()
										+ "--result:" + response
										+ buildLogSuffix());
					} catch (Exception e) {
						logError(activity, e);
					}
				}
			});
			iabHelper
					.startSetup(new IabHelper.OnIabSetupFinishedListener() {
						@Override
						public void onIabSetupFinished(IabResult result) {
							// A failed setup ends the task with finish=true and the helper's
							// message, and inventory is never queried.
							if (!result.isSuccess()) {
								finishStep(activity, true,
										"IabSetup-RESULT-FAIL",
										result.getMessage());
								return;
							}

							try {
								TrackingHelper.logMarkWithValue(activity,
										"pylt",
										"GA-queryonIabSetupFinished",
										"CporderId:"
												+ payInfo.getGooglePayOrderId2()
												+ buildLogSuffix());
							} catch (Exception e) {
								logError(activity, e);
							}
							
							try{
							    // A non-success result is turned into an exception so that it and
							    // any thrown error land in the same catch. Either way the failure
							    // is only logged and the inventory query below still runs.
							    GooglePayRecordStore.OperationResult operationResult = GooglePayRecordStore.save(activity, payInfo);
							    if(!operationResult.success){
							    	throw new Exception("insertHistroyError_"+ operationResult.message);
							    }
							}catch(Throwable th){
								try{
								    TrackingHelper.logMarkWithValue(
										activity,
										"pylt",
										"GA-insertPayCheckHistroyError",
										"CporderId:"
												+ payInfo.getGooglePayOrderId2()
												+ buildLogSuffix() + "--reason:"+th.getMessage());
								}catch(Exception e){
									logError(activity, e);
								}
							}
							if (inventoryListener == null)
								inventoryListener = new InventoryFinishedListener(
										GooglePayTask.this, activity);
							// The result arrives in
							// InventoryFinishedListener.onQueryInventoryFinished, which decides
							// between recovering an owned purchase and starting a new order.
							iabHelper.queryInventoryAsync(inventoryListener);
						}
					});
		} catch (Exception e) {
			LogUtil.e(e);
			// Covers exceptions from building the helper or starting setup. The helper is disposed
			// in finishStep if it was already created.
			finishStep(activity, true, "startSetup", e.getMessage());
		}
	}

	@Override
	public void resume(Activity activity) {

	}

	@Override
	public void release() {

	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		// The activity must forward its results here for the purchase-finished listener registered
		// in PurchaseFlowCallback to be called.
		iabHelper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void finishStep(Context context, boolean finish, String action,
			String logText) {
		// The helper is disposed before the base step on every end path. Dispose errors are
		// swallowed so super.finishStep always runs.
		try {
			if (null != iabHelper)
				iabHelper.dispose();
		} catch (Exception ex) {
		}
		super.finishStep(context, finish, action, logText);
	}

}
