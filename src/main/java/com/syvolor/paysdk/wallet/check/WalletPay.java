/*
 * Drives a pay flow through a separate wallet app whose package name is the pay info's
 * getPayItemType2 value. A flow started from init jumps straight to the wallet with request 300 to
 * check an order; otherwise an order is created first and its callback jumps with 200 to pay.
 * Wallet results return through onActivityResult, which stores or deletes a local purchase record,
 * requests check and delivery, then jumps with 100 to consume. When the wallet is missing, a
 * dialog sends the user to the store while a background thread polls every 500 ms, with resume as
 * a second trigger, to jump once it appears.
 */
package com.syvolor.paysdk.wallet.check;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.Purchase;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.PackageUtil2;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.paysdk.wallet.GooglePayInfo;
import com.lanvevex.paysdk.wallet.GooglePayRecordHelper;
import com.lanvevex.paysdk.wallet.GooglePayRecordHelper.DbResult;
import com.stone.brand.BrandConfig;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.wallet.BasePayInfo;
import com.syvolor.paysdk.wallet.PayCallback;

import java.util.List;

public final class WalletPay extends GooglePayBase {
	/**
	 * Static, so it is shared by all instances: it stays true while a poller started from the
	 * dialog runs, which stops a second click from starting another.
	 */
	static volatile boolean isChecking = false;

	PayCallback payCallback = null;
	/**
	 * Set when the user leaves for the store; cleared by takeWaitingForReturn, so whichever of the
	 * poller and resume comes first performs the jump.
	 */
	volatile boolean waitingForReturn = false;
	public WalletPay(Context context, ProgressListener listener, final boolean isFromInit, GooglePayInfo googlePayInfo) {
		super(context, listener, googlePayInfo, isFromInit);
	}
	@Override
	public final void start(Activity activity) {
		// Tracking marks are wrapped so that a failing mark goes to logError and the pay flow
		// continues.
		try{
		TrackingHelper.logMarkWithValue(activity,"pylt", "GA-needToPayWithWallet","CporderId:"+payInfo.getGooglePayOrderId2()+"--mIsFromInit"+isFromInit()+buildLogSuffix());
		}catch (Exception e){
			logError(activity,e);
		}
		// The init flow skips order creation and asks the wallet to check the order (300); the
		// other flow creates the order and jumps from createCallback.
		if(isFromInit()) {
			if (isCorrectWalletInstalled(activity, payInfo)) {
				try{TrackingHelper.logMarkWithValue(activity,"pylt", "GA-jumpToWallet-CHECK", "CporderId:"+payInfo.getGooglePayOrderId2()+"--Step:1"+buildLogSuffix());
				}catch (Exception e){logError(activity,e);}
				jumpToWallet(activity, payInfo, 300);
			} else {
				try{TrackingHelper.logMarkWithValue(activity,"pylt", "GA-showWalletDialog", "CporderId:"+payInfo.getGooglePayOrderId2()+"--Step:3"+buildLogSuffix());
				}catch (Exception e){logError(activity,e);}
				showWalletDialog(activity, payInfo);
			}
		}else {
			try{
			TrackingHelper.logMarkWithValue(activity,"pylt", "GA-createPayOrder","CporderId:"+payInfo.getGooglePayOrderId2()+buildLogSuffix());
			}catch (Exception e){logError(activity,e);}
			// createCallback's onPayResult handles the creation result and logs it as
			// GA-onOrderCreated.
			createOrder(activity,payInfo, createCallback(activity));
			}
	}

	@Override
	public final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// A missing Intent ends the flow as an error, since both extras are read before the
		// result code is examined.
		if (data == null) {
			finishStep(activity, true, "walletpay-OnActivityResult-ERROR", "");
			return;
		}
		GooglePayInfo googlePayInfo = (GooglePayInfo) data.getParcelableExtra("Google Pay Info Key");
		Purchase googlePurchase = data.getParcelableExtra("Google Purchase Key");
		// 10 is treated as success and 20 as failure; any other code ends as an error carrying the
		// Intent rendered as a URI.
		if (resultCode == 10) {
			DbResult dbResult;
			switch (requestCode) {
				// The check succeeded, so completePurchase runs with createCallback, whose
				// onConsumeResult then jumps with 100.
				case 300:
					try{
						TrackingHelper.logMarkWithValue(activity,"pylt", "GA-CheckAndDelivery", "CporderId:"+googlePayInfo.getGooglePayOrderId2()+"--Step:2"+buildLogSuffix());
					}catch (Exception e){logError(activity,e);}
					completePurchase(activity, googlePayInfo, googlePurchase, createCallback(activity));
 					break;
				// Payment succeeded: a local record is stored first, and delivery is requested
				// only if that insert works; otherwise the flow ends with the insert's failure
				// message.
				case 200:
					dbResult = GooglePayRecordHelper.insert(activity, googlePayInfo);
				if (dbResult.isSuccess) {
					try{
						TrackingHelper.logMarkWithValue(activity,"pylt", "GA-CheckAndDelivery", "CporderId:"+googlePayInfo.getGooglePayOrderId2()+"--Step:1"+buildLogSuffix());
					}catch (Exception e){logError(activity,e);}
					completePurchase(activity, googlePayInfo, googlePurchase, createCallback(activity));
				} else {
					finishStep(activity, true, "onWallResult-PAY-LocalRecordDelete", dbResult.failedMsg);
				}
					break;
				// After consuming, the local record is deleted, and the flow ends as a success
				// only when that delete works.
				case 100:
					dbResult = GooglePayRecordHelper.delete2(activity, googlePayInfo);
					if (!dbResult.isSuccess) {
						finishStep(activity, true, "onWallResult-CONSUME-LocalRecordDelete-DELETE-FAIL", dbResult.failedMsg);
					} else {
						finishStep(activity, false, "onWallResult-CONSUME-LocalRecordDelete-DELETE-SUCCESS", "");
					}
					break;
			}
		} else if (resultCode == 20) {
			switch (requestCode) {
				// A failed check deletes the record for this flow's own payInfo, not the one from
				// the Intent, and returns before the generic failure path.
				case 300:
					DbResult dbResult = GooglePayRecordHelper.delete2(activity, payInfo);
					if (!dbResult.isSuccess) {
						finishStep(activity, true, "Wallet-CHECK-FAIL-DELETE-FAIL", dbResult.failedMsg);
					} else {
						finishStep(activity, false, "Wallet-CHECK-FAIL-DELETE-SUCCESS", "");
					}
					return;
			}
			// Result 20 for any other request code ends as a failure with the wallet's message.
			String failMsg = data.getStringExtra("Fail Msg Key");
			finishStep(activity, true, "walletpay-OnActivityResult-FAIL", failMsg);
		} else {
			finishStep(activity, true, "walletpay-OnActivityResult-ERROR", data.toUri(0));
		}
	}

	@Override
	public final void resume(Activity activity) {
		try{
		TrackingHelper.logMarkWithValue(activity,"pylt", "GA-onResume","CporderId:"+payInfo.getGooglePayOrderId2()+buildLogSuffix());
		}catch (Exception e){logError(activity,e);}
		// Only one of resume and the polling thread can take the waiting flag. Resume then jumps
		// to pay (200) or, if the wallet is still missing, shows the dialog again.
		if (takeWaitingForReturn()) {
			if (isCorrectWalletInstalled(activity, payInfo)) {
				try{TrackingHelper.logMarkWithValue(activity,"pylt", "GA-jumpToWallet-Pay", "CporderId:"+payInfo.getGooglePayOrderId2()+"--Step:2"+buildLogSuffix());
				}catch (Exception e){logError(activity,e);}
				jumpToWallet(activity, payInfo, 200);
			} else {
				try{TrackingHelper.logMarkWithValue(activity,"pylt", "GA-showWalletDialog", "CporderId:"+payInfo.getGooglePayOrderId2()+"--Step:2"+buildLogSuffix());
				}catch (Exception e){logError(activity,e);}
				showWalletDialog(activity, payInfo);
			}
		}
	}

	@Override public final void release() {}

	/**
	 * This synchronized test-and-clear returns true at most once each time waitingForReturn is
	 * set.
	 */
	private synchronized boolean takeWaitingForReturn() {
		if (!waitingForReturn) {
			return false;
		}
		waitingForReturn = false;
		return true;
	}

	/**
	 * onPayResult jumps to pay (200) or shows the store dialog; onConsumeResult jumps to consume
	 * (100). Either failure ends the flow through finishStep with the given message.
	 */
	private PayCallback createCallback(Activity activity) {
		return new PayCallback() {
			@Override
			public final void onPayResult(boolean isSuccess, BasePayInfo resultPayInfo, String failedMsg) {
				if (isSuccess) {
					try{TrackingHelper.logMarkWithValue(activity,"pylt", "GA-onOrderCreated","CporderId:"+payInfo.getGooglePayOrderId2()+buildLogSuffix());
					}catch (Exception e){logError(activity,e);}
					if (isCorrectWalletInstalled(activity, resultPayInfo)) {
						try{TrackingHelper.logMarkWithValue(activity,"pylt", "GA-jumpToWallet-PAY", "CporderId:"+payInfo.getGooglePayOrderId2()+"--Step:1"+buildLogSuffix());
						}catch (Exception e){logError(activity,e);}
						jumpToWallet(activity, resultPayInfo, 200);
					} else {
						showWalletDialog(activity, resultPayInfo);
					}
				} else {
					finishStep(activity, true, "OrderCreatedInPayCenter", failedMsg);
				}
			}

			@Override
			public final void onConsumeResult(boolean isSuccess, BasePayInfo resultPayInfo, String failedMsg) {
				try{TrackingHelper.logMarkWithValue(activity,"pylt", "GA-onOrderCheckAndDelivery-"+isSuccess,"CporderId:"+payInfo.getGooglePayOrderId2()+"--Step:0"+buildLogSuffix());}catch (Exception e){logError(activity,e);}
				if (isSuccess) {
					try{TrackingHelper.logMarkWithValue(activity,"pylt", "GA-jumpToWallet-CONSUME", "CporderId:"+payInfo.getGooglePayOrderId2()+"--Step:1"+buildLogSuffix());
					}catch (Exception e){logError(activity,e);}
					jumpToWallet(activity, resultPayInfo, 100);
				} else {
					finishStep(activity, true, "OrderCheckAndDelivery", failedMsg);
				}
			}
		};
	}

	/**
	 * The wallet counts as installed when the package manager returns info for the package named
	 * by getPayItemType2; each result is logged and marked.
	 */
	private static boolean isCorrectWalletInstalled(Context context, BasePayInfo googlePayInfo) {
		if (PackageUtil2.getInstalledPackageInfo(context, googlePayInfo.getPayItemType2()) == null) {
			android.util.Log.e("djVa","installedCorrectWallet:"+googlePayInfo.getPayItemType2()+"-1--"+"false");
			try{TrackingHelper.logMarkWithValue(context,"pylt", "GA-installedCorrectWallet-False", "CporderId:"+googlePayInfo.getGooglePayOrderId2()+"--WallPn:"+googlePayInfo.getPayItemType2()+buildLogSuffix());
			}catch (Exception e){logError(context,e);}
			return false;
		} else {
			android.util.Log.e("djVa","installedCorrectWallet:"+googlePayInfo.getPayItemType2()+"-1--"+"true");
			try{TrackingHelper.logMarkWithValue(context,"pylt", "GA-installedCorrectWallet-True", "CporderId:"+""+"--WallPn:"+googlePayInfo.getPayItemType2()+buildLogSuffix());
			}catch (Exception e){logError(context,e);}
			return true;
		}
	}

	/**
	 * Both wait flags are cleared first, so a running poller exits on its next pass and a later
	 * store click can start a new one.
	 */
	private void jumpToWallet(Activity activity, BasePayInfo googlePayInfo, int walletRequestType) {
		try{TrackingHelper.logMarkWithValue(activity,"pylt", "GA-jumpTo"+BrandConfig.channelName.substring(0,1).toUpperCase()+BrandConfig.channelName.substring(1)+"Wallet-"+walletRequestType, "CporderId:"+payInfo.getGooglePayOrderId2()+buildLogSuffix());
		}catch (Exception e){logError(activity,e);}
		waitingForReturn = false;
		isChecking = false;
		String targetPackage = googlePayInfo.getPayItemType2();
		String requestPackage =  FingerInfo.getVaPn(activity);
		// The default action is the wallet package plus ".googlepay"; when FingerInfo.getVaPn
		// returns that same package, "p." plus the package is used instead. For example, package
		// "a.b" gives "a.b.googlepay", or "p.a.b" when getVaPn returns "a.b".
		Intent intent =new Intent(googlePayInfo.getPayItemType2() + ".googlepay");
		if(!TextUtils.isEmpty(requestPackage)) {
			if (requestPackage.equals(targetPackage)) {
				Log.i("djtest","II:"+"p." + requestPackage);
				intent = new Intent("p." + requestPackage);
			} else {
				Log.i("djtest","II:"+googlePayInfo.getPayItemType2() + ".googlepay");
			}
		}
		// setPackage limits resolution of the Intent to the wallet package.
		intent.setPackage(targetPackage);
		intent.putExtra("Google Pay Info Key", googlePayInfo);
		intent.putExtra("Package Name Key", activity.getPackageName());
		intent.putExtra("Wallet Version Key", SyvolorConfig.getWalletVersion(activity));
		intent.putExtra("Action Type Key", walletRequestType);
		// Only types 100, 200 and 300 start the activity; any other type sends nothing, although
		// the wait flags are already cleared.
		switch (walletRequestType) {
			case 300:
				activity.startActivityForResult(intent, 300);
				break;
			case 200:
				activity.startActivityForResult(intent, 200);
				break;
			case 100:
				activity.startActivityForResult(intent, 100);
				break;
		}
	}

	/**
	 * Kept so that dismissDialog can close it from the click handlers.
	 */
	private AlertDialog walletDialog = null;
	private void showWalletDialog(final Activity activity, final BasePayInfo googlePayInfo) {
		try {
			Log.i("djtest","showWalletDialog");
			// Resetting isChecking lets the next store click start a poller.
			isChecking = false;
			LinearLayout dialogView = (LinearLayout) ResourceUtils.inflateLayout(activity,
					ResourceUtil2.getResourceId(activity, "layout", "witchsplay_check_witchswallet_dialog"),  null);
			TextView tv_title = (TextView) dialogView.findViewById(ResourceUtil2.getResourceId(activity, "id", "tv_title_check_witchswallet"));
			tv_title.setText(String.format(ResourceUtil2.getString(activity, "witchsplay_tv_check_witchswallet", ""), SyvolorConfig.getWalletName(activity)));
			Button bt_goto_market=(Button) dialogView.findViewById(ResourceUtil2.getResourceId(activity, "id",  "bt_check_jumptomarket"));
			bt_goto_market.setText(ResourceUtil2.getString(activity, "witchsplay_tv_check_witchswallet_jumptomarket", ""));
			bt_goto_market.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try{TrackingHelper.logMarkWithValue(activity,"pylt", "GA-Click-GotoMarket","CporderId:"+payInfo.getGooglePayOrderId2()+buildLogSuffix());
					}catch (Exception e){logError(activity,e);}
					// Waiting is set before the poller starts, so the poller's first pass does not
					// exit at once.
					waitingForReturn = true;
					if (!isChecking) {
						isChecking = true;
						ThreadUtil2.runInNewThread(new Runnable() {
							@Override
							public final void run() {
								try {
									// Polls every 500 ms until waitingForReturn is cleared by its
									// own jump, by resume or by jumpToWallet; any exception ends
									// the loop silently.
									while (true) {
										if (!waitingForReturn)
											break;
										if (isCorrectWalletInstalled(activity, googlePayInfo) && takeWaitingForReturn()) {
											try{
												TrackingHelper.logMarkWithValue(activity,"pylt", "GA-jumpToWallet-Pay", "CporderId:"+payInfo.getGooglePayOrderId2()+"--Step:3"+buildLogSuffix());
											}catch (Exception e){logError(activity,e);}
											jumpToWallet(activity, googlePayInfo, 200);
											waitingForReturn = false;
											isChecking = false;
										}
										Thread.sleep(500);
									}
								} catch (Exception e) {
								}
							}
						});
					}else{
						Log.i("djtest","threadChecking");
					}
					try{TrackingHelper.logMarkWithValue(activity,"pylt", "GA-GotoMarket","CporderId:"+payInfo.getGooglePayOrderId2()+buildLogSuffix());
					}catch (Exception e){logError(activity,e);}
					// If gotoMarket throws, the web store page for the same package opens instead.
					try {
						gotoMarket(activity, googlePayInfo.getPayItemType2());
					} catch (Exception e) {
						try{TrackingHelper.logMarkWithValue(activity,"pylt", "GA-Web-NewGotoMarket-2",buildLogSuffix());}catch (Exception e56){}
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + googlePayInfo.getPayItemType2()));
						activity.startActivity(intent);
					}
					PrefsUtil.putDefaultBoolean(activity, "startToInstallGamiWallet", true);
					dismissDialog();
				}
			});
			LinearLayout dialog_layout = (LinearLayout) dialogView.findViewById(ResourceUtil2.getResourceId(activity, "id",  "pay_dialog"));

			DisplayMetrics dm = new DisplayMetrics();
			((Activity) activity).getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The dialog body is 85% of the screen width: a 1080-pixel screen gives 918.
			int width = (int) (dm.widthPixels * 0.85);
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT); 
			dialog_layout.setLayoutParams(mLayoutParams);
			// An empty listener consumes taps on the body, so they do not reach pay_wrapper, whose
			// tap closes the dialog and fails the flow.
			dialog_layout.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(View arg0) {
					return;
				}
			});
			// A tap outside the body dismisses the dialog and ends the flow as failed; because the
			// dialog is not cancelable, Back does not close it.
			LinearLayout pay_wrapper = (LinearLayout) dialogView.findViewById(ResourceUtil2.getResourceId(activity, "id",  "pay_wrapper"));
			pay_wrapper.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(View view) {
					dismissDialog();
					finishStep(activity, true, "wrapper-Click", "");
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder((Context) activity);
			builder.setCancelable(false);
			walletDialog = builder.create();
			walletDialog.show();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Window setup happens after show: a 0.4 dim behind, full-screen content, cleared
			// focus flags and a transparent decor, so only the inflated layout shows.
			WindowManager.LayoutParams parms = walletDialog.getWindow().getAttributes();  
			parms.dimAmount = 0.4f;
			walletDialog.getWindow().setAttributes(parms); 
			walletDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
			walletDialog.getWindow().setContentView(dialogView, params);
			walletDialog.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			walletDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			walletDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			walletDialog.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00000000"));
		} catch (Exception e) {

		}

	}

	/**
	 * Does nothing when no dialog exists or it is already hidden; exceptions are swallowed.
	 */
	public final void dismissDialog() {
		try {
			if(null != walletDialog && walletDialog.isShowing()) {
				walletDialog.dismiss();
			}

		} catch (Exception e) {

		}
	}
	public static void gotoMarket(Context context, String packageName) {
		
		boolean findResult = false;
		Intent intent = new Intent(Intent.ACTION_VIEW,	Uri.parse("market://details?id=" + packageName));
		List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo info : apps) {
			if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
				ComponentName component = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setComponent(component);
				context.startActivity(intent);
				findResult = true;
				try{TrackingHelper.logMarkWithValue(context,"pylt", "GA-NewGotoMarket",buildLogSuffix());
				}catch (Exception e){}
				break;
			}
		}
		
		// With no Play Store handler, the web details page for the same package opens instead.
		if (!findResult) {
			try{TrackingHelper.logMarkWithValue(context,"pylt", "GA-Web-NewGotoMarket-1",buildLogSuffix());
			}catch (Exception e){}
			Intent tintent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
			context.startActivity(tintent);
		}
	}
}
