/*
 * Singleton Samsung in-app purchase wallet that plugs into PayInfoDispatcher with SamsungPayInfo
 * and the d type. getSdkVersion checks once whether the Samsung PaymentActivity is declared in the
 * host app's package, then caches either a version tag or an empty string. When the dispatcher
 * passes it a non-empty list, its LostPayMonitor handler reads the newest record saved by
 * CommonRecordStore and restarts the purchase flow for it through GooglePayActivity.
 */
package com.syvolor.paysdk.wallet;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.wallet.GooglePayActivity;
import com.samsung.android.sdk.iap.lib.activity.PaymentActivity;
import com.samsung.android.sdk.iap.lib.e.d;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.wallet.payinfo.CommonPayInfo;
import com.syvolor.paysdk.wallet.payinfo.SamsungPayInfo;
import com.syvolor.paysdk.wallet.records.CommonRecordStore;

import java.util.ArrayList;
import java.util.List;

public final class SamsungPayWallet extends
        PayInfoDispatcher<SamsungPayInfo, d> {
	private SamsungPayWallet(){
	}

	/**
	 * null means not yet checked. An empty string means the activity was not found, and that
	 * result is cached so the lookup is not repeated.
	 */
	String installedVersion = null;


	/**
	 * Holder idiom: the instance is built when getInstance first touches this class, and class
	 * loading makes that happen once.
	 */
	private static final class InstanceHolder {
		private static SamsungPayWallet INSTANCE = new SamsungPayWallet();
	}
	public final String getSdkVersion(Context context) {
		if (this.installedVersion != null) {
			return this.installedVersion;
		}
		// With a null context nothing is cached, so the call returns null and a later call with a
		// context still runs the check.
		if (context != null) {
			String name = context.getPackageName() + "/" + PaymentActivity.class.getCanonicalName();
			try {
				context.getPackageManager().getActivityInfo(ComponentName.unflattenFromString(name), 0);
				this.installedVersion = "samsung_iap_sdk#5.1.1";
			} catch (PackageManager.NameNotFoundException nnfe) {
				nnfe.printStackTrace();
				LogUtil.e(name + " not found");
				this.installedVersion = "";
			}
		}
		return this.installedVersion;
	}


	public static SamsungPayWallet getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public static int mode = com.samsung.android.sdk.iap.lib.b.a_2.a.b;
	public final class LostPayMonitor extends PayInfoDispatcher<SamsungPayInfo,d>.PurchaseHandler{
		private LostPayMonitor(){

		}

		@Override
		public final void handle(final Context context, List<d> list) {
			// An empty list does nothing. Otherwise only the newest stored record is resumed,
			// whatever purchases the list holds, because query sorts by insert time descending.
			if (list.size() > 0) {
				try {
					ArrayList<CommonPayInfo> associates = CommonRecordStore
							.query(context);
					// query returns null for an empty table, so both checks are needed.
					if (associates == null || associates.size() == 0) {
						return;
					}
					CommonPayInfo current = associates.get(0);
					LogUtil.d("monitorToServerV2 getNotHandled head:" + current.toJsonString());
					list.get(0);
					try {
						TrackingHelper.logMarkWithValue(context, "pylt",
								"SA-onSamsungLostPayInfoLostLast", "");
					} catch (Exception e) {
					}
					SyvolorAccountManager accountManager = SyvolorAccountManager.getInstance(context);
					accountManager.getCurrentAccount();
					GooglePayActivity.start(context, new SamsungPayInfo(current), true, false);
				} catch (Throwable t) {
				}
			}
		}
	}
	private PayInfoDispatcher<SamsungPayInfo,d>.PurchaseHandler lostPayMonitor = new LostPayMonitor();

	public final PayInfoDispatcher<SamsungPayInfo,d>.PurchaseHandler getLostPayMonitor(){
		return lostPayMonitor;
	}
}
