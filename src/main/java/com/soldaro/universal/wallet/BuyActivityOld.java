/*
 * Hosts a payment flow: launch packs the order fields into Intent extras, and onCreate reads them
 * back and passes them to WalletManager.startPay while a non-cancelable spinner is shown. The
 * dialog is held in a static field so that other code can call showProgress and dismissProgress
 * without a reference to this activity. onActivityResult forwards every result to
 * WalletManager.handleResult. onDestroy dismisses and clears the static dialog only when this
 * instance owns it.
 */
package com.soldaro.universal.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.soldaro.common.helper.ResUtil;
import com.syvolor.paysdk.helper.SdkHelper;
import com.syvolor.paysdk.wallet.WalletManager;

public class BuyActivityOld extends Activity {

	/**
	 * One dialog is shared by all instances; each onCreate replaces it with a dialog owned by the
	 * new activity.
	 */
	private static ProgressDialog progressDialog = null;

	/**
	 * Does nothing when no dialog exists or when it is already showing; exceptions from show are
	 * swallowed.
	 */
	public static void showProgress() {
		try {
			if (progressDialog != null && !progressDialog.isShowing()) {// 防止异常情况
				progressDialog.show();
			}
		} catch (Exception e) {
		}
	}

	public static void launch(Context context, String cporderid, String uid,
			String serverid, String servername, String rolename,
			int rolelevel, int price, boolean priceFixed, String ext,
			String productName, String itemid, String token) {
		SdkHelper sdk = SdkHelper.getInstance();
		Intent intent = new Intent(context,
				sdk.resolveClass(context, BuyActivityOld.class));
		Bundle data = new Bundle();
		data.putString("cporderid", cporderid);
		data.putString("uid", uid);
		data.putString("serverid", serverid);
		data.putString("servername", servername);
		data.putString("rolename", rolename);
		data.putInt("rolelevel", rolelevel);
		data.putInt("price", price);
		data.putBoolean("priceFixed", priceFixed);
		data.putString("ext", ext);
		data.putString("productName", productName);
		data.putString("itemid", itemid);
		data.putString("token", token);
		intent.putExtras(data);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void dismissProgress() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request and result code is passed on, with no filtering here.
		WalletManager.handleResult(requestCode, resultCode,data);
	}

	@Override
	protected void onDestroy() {
		// The ownership check keeps a destroyed older instance from clearing a dialog that a newer
		// instance created.
		if (progressDialog != null && progressDialog.getOwnerActivity() == this) {
			dismissProgress();
			progressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			// Any exception while building the dialog is swallowed, so the payment still starts
			// below.
			progressDialog = new ProgressDialog(this);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(ResUtil.getString(this,
					"witchsplay_checking_order", ""));
			progressDialog.setCancelable(false);
			progressDialog.setOwnerActivity(this);
		} catch (Exception e) {
		}
		showProgress();
		Intent intent = getIntent();
		// Missing int extras become 0 and a missing priceFixed becomes false; missing string
		// extras are passed as null.
		WalletManager.startPay(this, intent.getStringExtra("cporderid"),
				intent.getStringExtra("uid"),
				intent.getStringExtra("serverid"),
				intent.getStringExtra("servername"),
				intent.getStringExtra("rolename"),
				intent.getIntExtra("rolelevel", 0),
				intent.getIntExtra("price", 0),
				intent.getBooleanExtra("priceFixed", false),
				intent.getStringExtra("ext"),
				intent.getStringExtra("productName"),
				intent.getStringExtra("itemid"),
				intent.getStringExtra("token"));
	}

}
