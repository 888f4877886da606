/*
 * Handles the inventory query result for a GooglePayTask. On success it logs the owned SKUs and
 * prunes stored records that no longer match them. If the task's SKU (ext2) is owned, it recovers
 * the matching unhandled record's order ID and completes that purchase. Otherwise an init check
 * deletes its record and ends quietly, while a normal check creates a new order and launches the
 * purchase. A failed query ends the task as failed.
 */
package com.syvolor.paysdk.wallet.check;

import android.app.Activity;
import android.util.Log;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.wallet.GooglePayInfo;
import com.lanvevex.paysdk.wallet.GooglePayRecordHelper;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.wallet.GooglePayRecordStore;

import java.util.ArrayList;
import java.util.List;

final class InventoryFinishedListener implements
		IabHelper.QueryInventoryFinishedListener {
	final GooglePayTask task;
	final Activity activity;
	InventoryFinishedListener(GooglePayTask task, Activity activity) {
		this.task = task;
		this.activity = activity;
	}
	@Override
	public void onQueryInventoryFinished(IabResult result,
			Inventory inventory) {
		
		if (result.isSuccess()) {
			Log.d("djtest", "ddddd----"+task.payInfo.getExt2());
			try{
				TrackingHelper.logMarkWithValue(activity, "pylt",
						"GA-onQueryInventoryFinished", "CporderId:"
								+ task.payInfo.getGooglePayOrderId2() + "--currentSku:"+task.payInfo.getExt2()+"--Skus:"+(inventory ==null?"":inventory.getAllOwnedSkus())
								+ GooglePayTask.buildLogSuffix());
			}catch(Exception e){
				GooglePayTask.logError(activity, e);
			}
			try{
				if(result != null && result.isSuccess() && inventory !=null)
				{
					List<String> ownedSkus = inventory.getAllOwnedSkus();
					// Records for SKUs no longer owned are removed. Any error here is swallowed so
					// the purchase handling below still runs.
					GooglePayRecordStore.deleteExpired(activity, ownedSkus);
				}
			}
			catch(Throwable th)
			{

			}
			// ext2 holds the SKU. An owned SKU means an earlier purchase was not yet consumed and
			// must be recovered.
			if (inventory.hasPurchase(task.payInfo.getExt2())) {
				boolean find = false;
				ArrayList<GooglePayInfo> payInfos = GooglePayRecordHelper
						.getNotHandled(activity);
				if (payInfos != null){
					for (GooglePayInfo googlePayInfo : payInfos) {
						// The first unhandled record with the same SKU supplies the order ID, and
						// later matches are ignored.
						if (googlePayInfo.getExt2().equals(task.payInfo.getExt2())) 
						{
							task.payInfo.setCpOrderId2(googlePayInfo.getGooglePayOrderId2());
							find = true;
							break;
						}
					}
				}
				// A missing record is only logged. Completion still goes ahead with the order ID
				// the pay info already had.
				if (!find) {
					LogUtil.e("Failed to find record with skuId: "
							+ task.payInfo.getExt2());
				}
				// The owned purchase supplies the order ID and token to completePurchase, and the
				// callback keeps it so onConsumeResult can consume it.
				GooglePayBase.completePurchase(
						activity,task.payInfo,
						inventory.getPurchase(task.payInfo.getExt2()),
						new PurchaseFlowCallback(task,activity, inventory.getPurchase(task.payInfo.getExt2())));
			} else {
				// An init check with no owned purchase has nothing to recover. Its record is
				// deleted and the task ends with finish=false.
				if (task.isFromInit()) {
					GooglePayRecordHelper.delete2(activity, task.payInfo);
					task.finishStep(activity, false, "", "");
				} else {
					// No purchase exists yet, so the callback gets null. Its onPayResult launches
					// the purchase flow once the order is created.
					GooglePayBase.createOrder(
							activity,
							task.payInfo,
							new PurchaseFlowCallback(task,activity, null));
				}
			}
		} else {
			task.finishStep(activity, true,
					"QueryInventory", result.getMessage());
		}
	}
}
