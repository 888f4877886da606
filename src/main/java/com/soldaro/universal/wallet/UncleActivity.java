/*
 * Runs one in-app purchase for the GooglePayInfo in its launch intent, either through Google Play
 * billing with IabHelper or by handing the order to a separate wallet app named by the pay info's
 * wallet package. onCreate picks the route: with a wallet package it creates a server order, and
 * without one it sets up IabHelper and queries inventory before buying. Server replies come
 * through the WalletTaskListener callbacks, and wallet or billing replies come through
 * onActivityResult. A local record of the pay info is inserted after paying and deleted after
 * consuming. Completed or failed steps call finishWithStep, which reports order status and closes
 * the activity.
 */
package com.soldaro.universal.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.soldaro.common.helper.PackageUtil;
import com.soldaro.common.helper.PrefUtil;
import com.soldaro.common.helper.ResUtil;
import com.soldaro.common.helper.ThreadUtil;
import com.soldaro.common.helper.ToastUtil;
import com.soldaro.common.model.FingerInfo;
import com.soldaro.common.util.LogUtil;
import com.soldaro.paysdk.wallet.GooglePayInfo;
import com.soldaro.paysdk.wallet.GooglePayLocalRecordManager;
import com.stone.brand.BrandConfig;
import com.syvolor.analytics.Analytics;
import com.syvolor.paysdk.ViewInflater;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.core.SdkHelper;
import com.syvolor.paysdk.report.OrderStatusReporter;
import com.syvolor.paysdk.screen.ScreenObserver;
import com.syvolor.paysdk.view.DialogAskToBindAccount;
import com.syvolor.paysdk.wallet.WalletTaskListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UncleActivity extends Activity implements
		IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnIabSetupFinishedListener,
        IabHelper.QueryInventoryFinishedListener, IabHelper.OnConsumeFinishedListener,
		WalletTaskListener {
    /**
     * Static so the static helpers buildTimeTag and jumpToMarket can use it. onCreate replaces the
     * default with "--inV:" plus the FingerInfo.inVa result, or with "--inV:e" if that call
     * throws.
     */
    static String fingerTag = "InV";
    /**
     * Set in onCreate to "--WithPlay:true" or "--WithPlay:false", depending on whether package
     * info for com.android.vending is found, or to "--WithPlay:e" on an exception. buildTimeTag
     * appends it after fingerTag.
     */
    static String playTag = "Play";

    /**
     * Assigned in onCreate; the screen observer callbacks pass it to Analytics as their context.
     */
    public static UncleActivity instance = null;


	/**
	 * launch always puts normal in the intent. onCreate runs the purchase for normal and finishes
	 * at once for bringToFront.
	 */
	public enum StartUsage {
		normal, bringToFront,
	}
    /**
     * onCreate reads this back as a Serializable extra under "startUsage", the key launch writes;
     * it is also appended to the screen-off event.
     */
    StartUsage startUsage;

	/**
	 * Created only in onCreate's Google Play branch, when the pay info has no wallet package. On
	 * the wallet route it stays null, which is why finishWithStep checks it before disposing.
	 */
	IabHelper iabHelper;
	/**
	 * Filled from the "payInfo" extra on a normal start. onQueryInventoryFinished may overwrite
	 * its cpOrderId with the one from a matching local record. The wallet CHECK failure branch
	 * deletes the local record through this field rather than through the wallet's copy.
	 */
	GooglePayInfo payInfo;

	/**
	 * Read from the "isFromInit" extra; it decides what onQueryInventoryFinished does when nothing
	 * is owned. onIabPurchaseFinished clears it before re-querying, so after a fresh purchase a
	 * missing item leads to createOrder rather than the init clean-up path.
	 */
	boolean fromInit;


        /**
         * Decides the payment route: a null or empty wallet package name (TextUtils.isEmpty treats
         * both alike) means Google Play billing, and anything else means the wallet app.
         */
        private static boolean hasWalletPackage(GooglePayInfo googlePayInfo) {
            return !TextUtils.isEmpty(googlePayInfo.getWalletPackageName());
        }

        /**
         * Treats a null PackageUtil.getPackageInfo result as not installed. Each call logs and
         * sends an analytics event, and the polling thread in showWalletDialog calls it every 500
         * ms, so each poll produces one event.
         */
        private boolean isWalletInstalled(GooglePayInfo googlePayInfo) {

                boolean installed = false;
                if (PackageUtil.getPackageInfo(this, googlePayInfo.getWalletPackageName()) == null) {
                    Log.e("djVa", "installedCorrectWallet:" + googlePayInfo.getWalletPackageName() + "-1--false");
                    try {
                        Analytics.trackEvent(this, "pylt", "GA-installedCorrectWallet-False", "CporderId:" + googlePayInfo.getCpOrderId() + "--WallPn:" + googlePayInfo.getWalletPackageName() + buildTimeTag());
                    } catch (Exception e) {
                        logError(e);
                    }
                    installed = false;
                } else {
                    Log.e("djVa", "installedCorrectWallet:" + googlePayInfo.getWalletPackageName() + "-1--true");
                    try {
                        Analytics.trackEvent(this, "pylt", "GA-installedCorrectWallet-True", "CporderId:" + "--WallPn:" + googlePayInfo.getWalletPackageName() + buildTimeTag());
                    } catch (Exception e) {
                        logError(e);
                    }
                    installed = true;
                }

                return installed;
            }

	/**
	 * Starts whichever activity class SdkHelper returns for this one, with startUsage set to
	 * normal, and writes the extras onCreate reads ("isFromInit", "startUsage", "payInfo"). A key
	 * renamed here must also be renamed in onCreate.
	 */
	public static void launch(Context context, GooglePayInfo payInfo, boolean isFromInit) {
		Intent intent = new Intent(context, SdkHelper.getInstance().getActivityClass(context, UncleActivity.class));
		StartUsage fromInit ;
		fromInit = StartUsage.normal;
		// FLAG_ACTIVITY_NEW_TASK lets context be a non-Activity context, which cannot start an
		// activity without it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("isFromInit", isFromInit);
		intent.putExtra("startUsage", fromInit);
		intent.putExtra("payInfo", payInfo);
		context.startActivity(intent);
	}

	/**
	 * Builds the suffix for analytics labels: "--TS:" plus the current epoch milliseconds, then
	 * fingerTag and playTag. Before onCreate sets the tags the result ends in "InVPlay", as in
	 * "--TS:<millis>InVPlay". Afterwards it looks like
	 * "--TS:<millis>--inV:<value>--WithPlay:true".
	 */
	private static String buildTimeTag() {
		return "--TS:" + System.currentTimeMillis()+ fingerTag + playTag;
	}

	/**
	 * Sends a CREATE_ORDER request through NIMOService; the listener's onOrderCreated receives the
	 * result, and here the listener is this activity.
	 */
	private void createOrder(GooglePayInfo payInfo,

			WalletTaskListener orderCreationListener) {
		NIMOService.startOrderRequest(this, payInfo,
				orderCreationListener, NIMOService.RequestType.CREATE_ORDER);
	}

	/**
	 * Sends a CHECK_AND_DELIVERY request carrying the purchase; the result returns through
	 * onOrderCheckAndDelivery. On the wallet route the purchase is whatever the wallet returned
	 * under "Google Purchase Key", so it is null when that extra is absent.
	 */
	private void checkAndDeliver(GooglePayInfo payInfo, Purchase purchase,

			WalletTaskListener checkAndDeliveryListener) {
		NIMOService.startRequestWithPurchase(this, payInfo,
				checkAndDeliveryListener,
				NIMOService.RequestType.CHECK_AND_DELIVERY, purchase);
	}

	/**
	 * Ends the flow. It first dismisses the spinner. On a failure step it records the failure,
	 * shows a toast and reports status 5 with the toast text. On success it may prompt for account
	 * binding and reports status 3 with "noError" in the background. Finally it disposes the
	 * billing helper and finishes the activity.
	 */
	private void finishWithStep(boolean isFailStep, String stepName, final String msg) {

		// Exceptions while dismissing are swallowed, so the reporting and the finish below still
		// run.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
		if (isFailStep) {
			try {
				Analytics.trackEvent(this, "pylt", "GA-exit-withStepFailed", "stepName:" + stepName + "--msg" + msg + buildTimeTag());
			} catch (Exception e) {
				logError(e);
			}

			com.syvolor.paysdk.wallet.WalletFailureRecorder.record(this, stepName, msg);
			Analytics.trackEvent(this, "gwpay", stepName, msg);
			// The toast text is the localized order-error string, a space, and msg. For example,
			// msg "timeout" gives "<error text> timeout", and an empty msg leaves a trailing
			// space.
			String s = ResUtil.getString(this, "witchsplay_create_order_error", "") + " " + msg;
			ToastUtil.show(s, this);

			if(!TextUtils.isEmpty(msg)){
				OrderStatusReporter.reportOrderStatus(payInfo.getCpOrderId(),5,s);
			}else{
                    OrderStatusReporter.reportOrderStatus(payInfo.getCpOrderId(), 5,s);

			}


        } else {
			try {
				Analytics.trackEvent(this, "pylt", "GA-exit-withStepOriginal", "stepName:" + stepName + "--msg" + msg + buildTimeTag());
			} catch (Exception e) {
				logError(e);
			}

			// Shown on OrderStatusReporter.hostActivity because this activity finishes a few lines
			// later.
			DialogAskToBindAccount.showDialogWhenLoginIfSuitable(OrderStatusReporter.hostActivity,DialogAskToBindAccount.KEY_CONSUME);

			// The success report runs on a background thread, whereas the failure report above
			// runs on the caller's thread.
			ThreadUtil.runInBackground(new Runnable() {
				@Override
				public void run() {
					OrderStatusReporter.reportOrderStatus(payInfo.getCpOrderId(), 3,"noError");
				}
			});
        }
		if (iabHelper != null) {
            iabHelper.dispose();
        }
        try {
            iabHelper.dispose();
        } catch (Exception e) {
        }
		finish();
    }






		/**
		 * Handles the server's order result. On success the route follows the pay info passed in,
		 * which shadows the field (the analytics calls still read this.payInfo). An installed
		 * wallet gets the PAY request, a missing wallet brings up the install prompt, and with no
		 * wallet package the Google Play purchase flow starts. A failed creation ends the activity
		 * with errorMsg.
		 */
		@Override
		public final void onOrderCreated(boolean isTaskSucceeded,
				final GooglePayInfo payInfo , String errorMsg) {
			if (isTaskSucceeded) {
				try {
					Analytics.trackEvent(this, "pylt", "GA-onOrderCreated", "CporderId:" + this.payInfo.getCpOrderId() + buildTimeTag());
				} catch (Exception e) {
					logError(e);
				}

				if (hasWalletPackage(payInfo )) {
					if (isWalletInstalled(payInfo)) {
						try {
							Analytics.trackEvent(this, "pylt", "GA-jumpToWallet-PAY", "CporderId:" + this.payInfo.getCpOrderId() + "--Step:1" + buildTimeTag());
						} catch (Exception e) {
							logError(e);
						}

						jumpToWallet(payInfo,
								WALLET_PAY_REQUEST_CODE);
					} else {
						showWalletDialog(this, payInfo );
					}
				} else {
					// cpOrderId is passed as the developer payload. The Play result reaches
					// onActivityResult with request code 10001, which forwards it to IabHelper,
					// and IabHelper then calls onIabPurchaseFinished.
					iabHelper.launchPurchaseFlow(this, payInfo.getSkuId(), GOOGLE_PAY_REQUEST_CODE,
							this, payInfo.getCpOrderId());
				}
			} else {


				finishWithStep(true, "OrderCreatedInPayCenter", errorMsg);
			}
		}

		/**
		 * Runs after the server has checked and delivered the order, so what remains is consuming
		 * it. The wallet is asked to consume (request 100, answered in onActivityResult), or on
		 * the Play route consumeAsync leads to onConsumeFinished. A failed check ends the activity
		 * with errorMsg.
		 */
		@Override
		public final void onOrderCheckAndDelivery(boolean isTaskSucceeded, Purchase purchase,
				final GooglePayInfo payInfo , String errorMsg) {
			try {
				Analytics.trackEvent(this, "pylt", "GA-onOrderCheckAndDelivery-" + isTaskSucceeded, "CporderId:" + this.payInfo.getCpOrderId() + "--Step:" + 0 + buildTimeTag());
			} catch (Exception e) {
				logError(e);
			}

			if (isTaskSucceeded) {
				if(hasWalletPackage(payInfo)){
					try {
						Analytics.trackEvent(this, "pylt", "GA-jumpToWallet-CONSUME", "CporderId:" + this.payInfo.getCpOrderId() + "--Step:" + 1 + buildTimeTag());
					} catch (Exception e) {
						logError(e);
					}

					jumpToWallet(payInfo, WALLET_CONSUME_REQUEST_CODE);
				}else{
					iabHelper.consumeAsync(purchase, this);
				}

			} else {
				String s;	
				s = errorMsg;
				finishWithStep(true, "OrderCheckAndDelivery", s);
			}
		}

		/**
		 * The route is chosen from the field payInfo, before the local variable below shadows it.
		 * Wallet results switch on the request code jumpToWallet used. After a success, CONSUME
		 * deletes the local record and finishes, PAY inserts the record and then asks the server
		 * to check and deliver, and CHECK goes straight to check and deliver. A result code other
		 * than 10 or 20, such as RESULT_CANCELED (0), matches neither branch and does nothing.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			if (hasWalletPackage(payInfo)) {
				// From here on payInfo is the copy the wallet returned, so record inserts and
				// deletes and the server request use the wallet's values.
				GooglePayInfo payInfo = data
						.getParcelableExtra("Google Pay Info Key");
				Purchase purchase = data.getParcelableExtra("Google Purchase Key");
				if (resultCode == WALLET_OPERATION_SUCCEED) {
					GooglePayLocalRecordManager.OperationResult helper = null;
					switch (requestCode) {
					case WALLET_CONSUME_REQUEST_CODE:
						helper = GooglePayLocalRecordManager.deleteRecord(this, payInfo);
						if (!helper.success) {
							finishWithStep(true, "onWallResult-CONSUME-LocalRecordDelete-DELETE-FAIL", helper.message);
							return;
						}

						finishWithStep(false, "onWallResult-CONSUME-LocalRecordDelete-DELETE-SUCCESS", "");
						break;
					case WALLET_PAY_REQUEST_CODE:
						helper = GooglePayLocalRecordManager.insertRecord(this, payInfo);
						if (!helper.success) {
							finishWithStep(true, "onWallResult-PAY-LocalRecordDelete", helper.message);

							return;
						}
						try {
							Analytics.trackEvent(this, "pylt", "GA-CheckAndDelivery", "CporderId:" + payInfo.getCpOrderId() + "--Step:" + 1 + buildTimeTag());
						} catch (Exception e) {
							logError(e);
						}

						checkAndDeliver(payInfo, purchase, this);
						break;

					case WALLET_CHECK_REQUEST_CODE:
						try {
							Analytics.trackEvent(this, "pylt", "GA-CheckAndDelivery", "CporderId:" + payInfo.getCpOrderId() + "--Step:" + 2 + buildTimeTag());
						} catch (Exception e) {
							logError(e);
						}

						checkAndDeliver(payInfo, purchase, this);
						break;
					}
				} else if (resultCode == WALLET_OPERATION_FAILED) {
					// On a failed wallet result, only the CHECK request gets its own clean-up: it
					// deletes the local record through the field payInfo. The general failure step
					// below then runs with the wallet's "Fail Msg Key" text.
					GooglePayLocalRecordManager.OperationResult helper = null;
					switch (requestCode) {
						case WALLET_CHECK_REQUEST_CODE:
							helper = GooglePayLocalRecordManager.deleteRecord(this, this.payInfo);
							if (!helper.success) {
								finishWithStep(true, "Wallet-CHECK-FAIL-DELETE-FAIL", helper.message);

							} else {
								finishWithStep(false, "Wallet-CHECK-FAIL-DELETE-SUCCESS", "");
							}
							break;
					}
					finishWithStep(true, "walletpay-OnActivityResult-FAIL",data.getStringExtra("Fail Msg Key"));
				}
			} else {

				// On the Play route, IabHelper parses the billing result for its own request code
				// and calls onIabPurchaseFinished.
				iabHelper.handleActivityResult(requestCode, resultCode, data);

			}
		}

	/**
	 * After a successful Play purchase the pay info is saved locally, fromInit is cleared, and
	 * inventory is queried again. The purchase argument goes unused: onQueryInventoryFinished
	 * takes the purchase from the inventory and sends it to check and delivery. A failed insert or
	 * a failed purchase ends the activity.
	 */
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

		if (result.isSuccess()) {
			GooglePayLocalRecordManager.OperationResult result1 = GooglePayLocalRecordManager.insertRecord(
					this, payInfo);
			if (result1.success) {
				fromInit = false;
				iabHelper.queryInventoryAsync(this);

			} else {
				finishWithStep(true, "InsertRecordLocal", result1.message);
            }

        }
		else {
			finishWithStep(true, "IabPurchaseFinished", result.getMessage());
		}

	}

	/**
	 * The last Play step. Once the purchase is consumed, the local record made in
	 * onIabPurchaseFinished is deleted, and the outcome of that delete decides whether the
	 * activity ends as success or failure. A failed consume ends as failure with IabHelper's
	 * message.
	 */
	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {

        if (result.isSuccess()) {
            GooglePayLocalRecordManager.OperationResult helper = GooglePayLocalRecordManager.deleteRecord(this, this.payInfo);
            if (!helper.success) {
		    finishWithStep( true, "onConsumeFinished-LocalRecordDelete-FAIL",
                    helper.message );
        } else {
		    finishWithStep( false, "onConsumeFinished-LocalRecordDelete-SUCCESS",
                    "success" );
            }

    } else {

		finishWithStep( true, "ConsumeFinished-RESULT-FAIL",
                result.getMessage() );
    }
	}

	// Request codes for the wallet app; also sent to it as the action type.
	private static final int WALLET_CONSUME_REQUEST_CODE = 100;
	private static final int WALLET_PAY_REQUEST_CODE = 200;
	private static final int WALLET_CHECK_REQUEST_CODE = 300;
	// Result codes returned by the wallet app.
	private static final int WALLET_OPERATION_SUCCEED = 10;
	private static final int WALLET_OPERATION_FAILED = 20;
	/**
	 * Request code for the Play purchase flow. onActivityResult does not switch on it; it routes
	 * by wallet package and leaves IabHelper to match this code.
	 */
	private static final int GOOGLE_PAY_REQUEST_CODE = 10001;

	/**
	 * Keeps a second tap on the market button from starting another polling thread. It is cleared
	 * by jumpToWallet, showWalletDialog and the polling thread after a hand-off. Being static, it
	 * is shared by all instances of the activity.
	 */
	static boolean threadRunning = false;

	/**
	 * Hands the order to the wallet app through an intent limited to the wallet package. The
	 * action is that package name plus ".googlepay", unless FingerInfo.getVaPn returns the same
	 * package, in which case the action is "p." plus it. For example, target "a.b" gives
	 * "a.b.googlepay", or "p.a.b" on a match. The request code is sent both as "Action Type Key"
	 * and as the result request code, so onActivityResult can switch on it.
	 */
	private void jumpToWallet(GooglePayInfo payInfo, int walletPayRequestCode) {
		try {
			// Capitalises the first letter of channelName, so "abc" gives
			// "GA-jumpToAbcWallet-200". An empty name throws inside substring, and the catch drops
			// only this event.
			Analytics.trackEvent( this, "pylt", "GA-jumpTo" + (BrandConfig.channelName.substring(0, 1).toUpperCase() + BrandConfig.channelName.substring(1)) + "Wallet-" + walletPayRequestCode,"CporderId:" + this.payInfo.getCpOrderId() + buildTimeTag() );
        } catch (Exception e) {
            logError(e);
        }

        // Clearing these flags stops the market polling loop and keeps onResume from running its
        // installed check again.
        awaitingMarket = false;
        threadRunning = false;
		String targetPn = payInfo.getWalletPackageName();
		String walletPN = FingerInfo.getVaPn(this);
		Intent intent = new Intent( targetPn + ".googlepay");
		if(!TextUtils.isEmpty(walletPN))
		{

			if (walletPN.equals(targetPn))
			{
				Log.i("djtest","II:p."+walletPN);
				intent = new Intent("p." + walletPN);
			}
			else {
				Log.i("djtest","II:"+payInfo.getWalletPackageName()+".googlepay");
			}
		}
		intent.setPackage(targetPn);
		intent.putExtra("Google Pay Info Key", payInfo);
		intent.putExtra("Package Name Key", getPackageName());
        intent.putExtra("Wallet Version Key", SyvolorConfig.getWalletVersion(this));
        intent.putExtra("Action Type Key", walletPayRequestCode);

		// Only 100, 200 and 300 start the wallet; any other code builds the intent and starts
		// nothing.
		switch (walletPayRequestCode) {
		case WALLET_CONSUME_REQUEST_CODE:
			startActivityForResult(intent, WALLET_CONSUME_REQUEST_CODE);
			break;

		case WALLET_PAY_REQUEST_CODE:
			startActivityForResult(intent, WALLET_PAY_REQUEST_CODE);
			break;

		case WALLET_CHECK_REQUEST_CODE:
			startActivityForResult(intent, WALLET_CHECK_REQUEST_CODE);
			break;

		}

	}

	/**
	 * Set when the user taps the market button. onResume rechecks installation while it is true,
	 * and the polling thread keeps looping while it stays true.
	 */
	boolean awaitingMarket = false;

	public static void jumpToMarket(Context context, String packageName) {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(marketIntent, 0);

		boolean hashFlag = false;
		for (ResolveInfo resolveInfo:resolveInfos){
			String pn = resolveInfo.activityInfo.applicationInfo.packageName;
			if (pn.equals( "com.android.vending" )){
				ComponentName componentName = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				marketIntent.setComponent(componentName);
				context.startActivity(marketIntent);
				hashFlag = true;
                try {
                    Analytics.trackEvent(context, "pylt", "GA-NewGotoMarket", buildTimeTag());
                } catch (Exception e) {
                }
                break;
			}
		}

        if (!hashFlag) {
            try {
                Analytics.trackEvent(context, "pylt", "GA-Web-NewGotoMarket-1", buildTimeTag());
            } catch (Exception e) {
            }
			Intent it  = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id="+packageName));
			context.startActivity(it);

		}
	}

	/**
	 * Swallows errors from dismissing, so callers can use it whether or not the dialog exists or
	 * is attached.
	 */
	public final void dismissWalletDialog() {
		try {
			if (walletDialog != null && walletDialog.isShowing()) {
				walletDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	private AlertDialog walletDialog = null;

	/**
	 * A spinner created and shown on a normal start in onCreate; finishWithStep dismisses it.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Shows the full-screen prompt to install the wallet. If the spinner exists but is hidden, the
	 * method only re-shows the spinner and returns without building the prompt. Any exception
	 * while building the prompt is swallowed, and no prompt appears.
	 */
	private void showWalletDialog(final Context context, final GooglePayInfo info) {

        try {
            Log.i("djtest", "showWalletDialog");
            threadRunning = false;

            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
                return;
            }
            // The layout and its ids are looked up by resource name through ResUtil, so a renamed
            // resource fails at run time and the empty catch hides that failure.
            LinearLayout loController = (LinearLayout) ViewInflater.inflate(context, ResUtil.getIdentifier
                    (context, "layout",
                            "witchsplay_check_witchswallet_dialog"), null);
            TextView tips = (TextView) loController.findViewById(ResUtil.getIdentifier(context, "id", "tv_title_check_witchswallet"));
            String showTips = ResUtil.getString(context, "witchsplay_tv_check_witchswallet", "");
            tips.setText(String.format(showTips, SyvolorConfig.getWalletName(context)));

            final Button goMarketBt = (Button) loController.findViewById(ResUtil.getIdentifier(context, "id", "bt_check_jumptomarket"));
            goMarketBt.setText(ResUtil.getString(context, "witchsplay_tv_check_witchswallet_jumptomarket", ""));

            // The market button sets awaitingMarket and starts a polling thread unless one is
            // running. It then opens the store, with a web URL as fallback, stores a preference
            // flag and closes the prompt. The install is then noticed by either the thread or
            // onResume.
            goMarketBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Analytics.trackEvent(UncleActivity.this, "pylt", "GA-Click-GotoMarket", "CporderId:" + payInfo.getCpOrderId() + buildTimeTag());
                    } catch (Exception e) {
                        logError(e);
                    }

                    awaitingMarket = true;

                    if (threadRunning) {
                        Log.i("djtest", "threadChecking");
                    } else {
                        threadRunning = true;
                        // Polls until the wallet is installed, then hands the payment to it.
                        ThreadUtil.runOnNewThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Checks every 500 ms. The loop exits as soon as
                                    // awaitingMarket is false, which onResume, jumpToWallet or the
                                    // hand-off below sets.
                                    do {
                                        if (!awaitingMarket) {
                                            break;
                                        }

                                        if (isWalletInstalled(payInfo)) {
                                            try {
                                                Analytics.trackEvent(UncleActivity.this, "pylt", "GA-jumpToWallet-Pay", "CporderId:" + payInfo.getCpOrderId() + "--Step:" + 3 + buildTimeTag());
                                            } catch (Exception e) {
                                                logError(e);
                                            }

                                            jumpToWallet(payInfo,
                                                    WALLET_PAY_REQUEST_CODE);
                                            awaitingMarket = false;
                                            threadRunning = false;
                                        }
                                        Thread.sleep(500);
                                    } while (awaitingMarket);
                                } catch (Exception e) {
                                }
                            }
                        });
                    }

                    try {
                        Analytics.trackEvent(UncleActivity.this, "pylt", "GA-GotoMarket", "CporderId:" + payInfo.getCpOrderId() + buildTimeTag());
                    } catch (Exception e) {
                        logError(e);
                    }

                    // If jumpToMarket throws, the https store page is opened directly as a
                    // fallback.
                    try {
                        jumpToMarket(context, info.getWalletPackageName());
                    } catch (Exception e) {
                        try {
                            Analytics.trackEvent(context, "pylt", "GA-Web-NewGotoMarket-2", buildTimeTag());
                        } catch (Exception ee) {
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + info.getWalletPackageName()));
                        context.startActivity(intent);
                    }

                    PrefUtil.putBoolean(context, "startToInstallNitroWallet", true);

                    dismissWalletDialog();
                }
            });

            LinearLayout rl = (LinearLayout) loController.findViewById(ResUtil.getIdentifier(context, "id", "pay_dialog"));
            DisplayMetrics dm = new DisplayMetrics();

            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The inner panel gets 85% of the screen width; for example, 1080 px gives (int) 918.0
            // = 918 px.
            int width = (int) (dm.widthPixels * 0.85);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            rl.setLayoutParams(layoutParams);

            // This empty listener consumes taps on the panel, so they do not reach the wrapper,
            // whose click cancels the payment.
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            LinearLayout llWrapper = (LinearLayout) loController.findViewById(ResUtil.getIdentifier(context, "id", "pay_wrapper"));
            // Tapping the dimmed area outside the panel closes the prompt and ends the activity as
            // failure step "wrapper-Click" with an empty message.
            llWrapper.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissWalletDialog();
                    finishWithStep(true, "wrapper-Click", "");
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Not cancelable, so the back key does not dismiss the prompt; leaving goes through
            // the button or the outside tap.
            builder.setCancelable(false);

            walletDialog = builder.create();
            walletDialog.show();

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            // The window is dimmed at 0.4, filled with the inflated layout at full size, and given
            // a transparent decor background, so only the layout's own panel shows. Clearing
            // NOT_FOCUSABLE and ALT_FOCUSABLE_IM lets the dialog window take focus and input.
            WindowManager.LayoutParams lph = walletDialog.getWindow()
                    .getAttributes();
            lph.dimAmount = 0.4f;
            walletDialog.getWindow().setAttributes(lph);
            walletDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            walletDialog.getWindow().setContentView(loController, lp);
            walletDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            walletDialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            walletDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            walletDialog.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00000000"));
        } catch (Exception e) {
        }
    }


    /**
     * Sends the exception message as an analytics event, or a fixed label for a null exception. If
     * analytics itself throws, the error goes to logcat instead.
     */
    private void logError(Exception e) {
        try {
            if (e != null) {
                Analytics.trackEvent(this, "pylt", "GA-SendLogErr", e.getMessage());
            } else {
                Analytics.trackEvent(this, "pylt", "GA-SendLogErr", "ExcepttionIsNull");
            }
        } catch (Exception ex) {
            Log.e("SendLogErr", ex.getMessage());

        }
    }

    private ScreenObserver screenMonitor;

	/**
	 * Sets the analytics tags first, so later events built with buildTimeTag carry them, then
	 * starts screen observation and reads the start usage. A normal start shows the spinner and
	 * chooses a route. A wallet start from init goes to a wallet check or the install prompt, a
	 * wallet start otherwise creates a server order, and no wallet sets up Google Play billing.
	 * Exceptions reaching the outer catch are only tracked; the activity is not finished there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        try {
            fingerTag = "--inV:" + FingerInfo.inVa(this);
        } catch (Exception e) {
            fingerTag = "--inV:e";
        }
        try {
            if (PackageUtil.getPackageInfo(this,"com.android.vending") == null)
            {
                playTag = "--WithPlay:false";
            }
            else
            {
                playTag = "--WithPlay:true";
            }
        } catch (Exception e) {
            playTag = "--WithPlay:e";
        }


        instance = this;
        screenMonitor = new ScreenObserver(this);
        screenMonitor.startObserver(new ScreenObserver.ScreenStateListener() {

            @Override
            public void onUserPresent() {
                Log.e("onUserPresent", "onUserPresent");
            }

            @Override
            public void onScreenOn() {
                Log.e("onScreenOn", "onScreenOn");

                try {
                    Analytics.trackEvent(UncleActivity.instance, "pylt", "GA-onScreenOn", buildTimeTag());
                } catch (Exception ex) {
                    logError(ex);
                }
            }

            @Override
            public void onScreenOff() {
                Log.e("onScreenOff", "onScreenOff");

                try {
                    Analytics.trackEvent(UncleActivity.instance, "pylt", "GA-onScreenOff", startUsage + buildTimeTag());
                } catch (Exception ex) {
                    logError(ex);
                }
            }

        });

        try {
            // Must come before any content view is set. This activity sets none, and the wallet
            // prompt uses a separate dialog window.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            Intent intent = getIntent();
            if (intent != null) {
                StartUsage usage = (StartUsage) intent
                        .getSerializableExtra("startUsage");
                startUsage = usage;

                try {
                    Analytics.trackEvent(this, "pylt", "GA-mStartUsage", startUsage + buildTimeTag());
                } catch (Exception e) {
                    logError(e);
                }

                switch (startUsage) {
                    case normal: {

                        try {
                            progressDialog = new ProgressDialog(this);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setMessage(ResUtil.getString(this, "witchsplay_checking_order",
                                    ""));
                            progressDialog.setCancelable(false);
                        } catch (Exception e) {
                        }

                        try {
                            if (progressDialog != null && !progressDialog.isShowing()) {
                                progressDialog.show();
                            }

                        } catch (Exception e) {
                        }


                        payInfo = intent.getParcelableExtra("payInfo");
                        fromInit = intent.getBooleanExtra("isFromInit", false);

                        if (hasWalletPackage(payInfo)) {
                            try {
                                Analytics.trackEvent(this, "pylt", "GA-needToPayWithWallet", "CporderId:" + payInfo.getCpOrderId() + "--mIsFromInit"+ fromInit + buildTimeTag());
                            } catch (Exception e) {
                                logError(e);
                            }

                            // On a start from init with a wallet, an installed wallet is asked to
                            // check the pending order (request 300); otherwise the install prompt
                            // appears. The return leaves onCreate without reaching the switch's
                            // break.
                            if (fromInit) {
                                if (hasWalletPackage(payInfo)) {
                                    if (isWalletInstalled(payInfo)) {
                                        try {
                                            Analytics.trackEvent(this, "pylt", "GA-jumpToWallet-CHECK", "CporderId:" + payInfo.getCpOrderId() + "--Step:" + 1 + buildTimeTag());
                                        } catch (Exception e) {
                                            logError(e);
                                        }

                                        jumpToWallet(payInfo,
                                                WALLET_CHECK_REQUEST_CODE);
                                    } else {
                                        try {
                                            Analytics.trackEvent(this, "pylt", "GA-showWalletDialog", "CporderId:" + payInfo.getCpOrderId() + "--Step:" + 3 + buildTimeTag());
                                        } catch (Exception e) {
                                            logError(e);
                                        }
                                        showWalletDialog(this, payInfo);
                                    }
                                    return;
                                } else {
                                    GooglePayLocalRecordManager.deleteRecord(this, payInfo);
                                    try {
                                        Analytics.trackEvent(this, "pylt", "GA-jumpToWallet-FromInit-delete-exit", "CporderId:" + payInfo.getCpOrderId() + "--mIsFromInit"+ fromInit + buildTimeTag());
                                    } catch (Exception e) {
                                        logError(e);
                                    }

                                    finishWithStep(false, "GooglePayLocalRecordManager-onCreate-DELETE", "");
                                }
                            } else {
                                try {
                                    Analytics.trackEvent(this, "pylt", "GA-createPayOrder", "CporderId:" + payInfo.getCpOrderId() + buildTimeTag());
                                } catch (Exception e) {
                                    logError(e);
                                }
                                // A fresh wallet payment first needs a server order;
                                // onOrderCreated then sends it to the wallet.
                                createOrder(payInfo, this);
                            }
                        } else {
                            try {
                                Analytics.trackEvent(this, "pylt", "GA-IabHelper-startSetup", "CporderId:" + payInfo.getCpOrderId() + buildTimeTag());
                            } catch (Exception e) {
                                logError(e);
                            }

                            // Setup is asynchronous, and onIabSetupFinished queries inventory
                            // next. An exception from construction or setup ends the activity as
                            // failure step "startSetup".
                            try {
                                iabHelper = new IabHelper(this,
                                        SyvolorConfig.getGwPublickey(this));
                                iabHelper.startSetup(this);
                            } catch (Exception e) {
                                LogUtil.e(e);
                                finishWithStep(true, "startSetup", e.getMessage());
                                return;
                            }
                        }

                        break;
                    }
                    // Finishes directly rather than through finishWithStep, so no order status is
                    // reported and no spinner is created.
                    case bringToFront: {
                        finish();
                        break;
                    }

                    default:
                        break;
                }
            } else {
                try {
                    Analytics.trackEvent(this, "pylt", "GA-Strange", "GA-onCreate-intent is null" + buildTimeTag());
                } catch (Exception e) {
                    logError(e);
                }

            }

        } catch (Exception e) {
            try {
                Analytics.trackEvent(this, "pylt", "GA-Strange", "GA-onCreate-e:" + e.getMessage() + buildTimeTag());
            } catch (Exception ee) {
                logError(ee);
            }
        }
    }

    /**
     * When returning from the store with awaitingMarket set, it clears the flag, which also stops
     * the polling thread at its next check. It then either hands the order to the now-installed
     * wallet or shows the install prompt again. On the first resume the flag is still false, so
     * this block is skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            Analytics.trackEvent(this, "pylt", "GA-onResume", "CporderId:" + payInfo.getCpOrderId() + buildTimeTag());
        } catch (Exception e) {
            logError(e);
        }

        if (awaitingMarket) {
            awaitingMarket = false;


            if (isWalletInstalled(payInfo)) {
                try {
                    Analytics.trackEvent(this, "pylt", "GA-jumpToWallet-Pay", "CporderId:" + payInfo.getCpOrderId() + "--Step:" + 2 + buildTimeTag());
                } catch (Exception e2) {
                    logError(e2);
                }

                jumpToWallet(payInfo,
                        WALLET_PAY_REQUEST_CODE);

            } else {
                try {

                    Analytics.trackEvent(this, "pylt", "GA-showWalletDialog", "CporderId:" + payInfo.getCpOrderId() + "--Step:" + 2 + buildTimeTag());
                } catch (Exception e2) {
                    logError(e2);
                }
                showWalletDialog(this, payInfo);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            Analytics.trackEvent(this, "pylt", "GA-onPause", "CporderId:" + payInfo.getCpOrderId() + buildTimeTag());
        } catch (Exception e) {
            logError(e);
        }

        Analytics.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            Analytics.trackEvent(this, "pylt", "GA-onStop", "CporderId:" + payInfo.getCpOrderId() + buildTimeTag());
        } catch (Exception e) {
            logError(e);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
		Log.i("djtest", "GA-onDestroy-0");
		try {
			Analytics.trackEvent(this, "pylt", "GA-onDestroy", buildTimeTag());
		} catch (Exception e) {
            logError(e);
        }

        if (screenMonitor!=null){
            screenMonitor.stopObserver();
		}
		Log.i("djtest", "GA-onDestroy-1");
	}

	/**
	 * Runs after setup and again after a fresh purchase. If the SKU is owned, its cpOrderId is
	 * restored from the first local record with the same SKU, and the inventory purchase goes to
	 * check and delivery. If it is not owned, a new order is created. When started from init, the
	 * wallet is instead asked to check, or, with no wallet package, the local record is deleted
	 * and the activity ends as success with empty names. A failed query ends as failure.
	 */
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

		if (result.isSuccess()) {
			Log.d("djtest", "ddddd----" + payInfo.getSkuId());
			if (inventory.hasPurchase(payInfo.getSkuId())) {
             ArrayList<GooglePayInfo> records = GooglePayLocalRecordManager
                     .getRecords(this);
			 boolean hit = false;
			 if (records != null) {
                 Iterator<GooglePayInfo> iterator = records.iterator();
                 while (iterator.hasNext()) {
                     GooglePayInfo next = iterator.next();
                     // For example, with records for SKU s1 (order o1) and SKU s2 (order o2) and a
                     // payInfo SKU of s2, cpOrderId becomes o2; the first match wins.
                     if (next.getSkuId().equals(payInfo.getSkuId())) {
                         hit = true;
                         payInfo.setCpOrderId(next.getCpOrderId());
                         break;
                     }
                 }
             }
                 // Without a match, the request goes on with the cpOrderId from the launch intent,
                 // and only an error log marks it.
                 if (!hit) {
                     LogUtil.e("Failed to find record with skuId: " + payInfo.getSkuId());
                 }

                 checkAndDeliver(payInfo,
                         inventory.getPurchase(payInfo.getSkuId()), this);
         } else {
             if (fromInit) {
                 if (hasWalletPackage(payInfo)) {
                     try {
                         Analytics.trackEvent(this, "pylt", "GA-jumpToWallet-CHECK", "CporderId:" + payInfo.getCpOrderId() + "--Step:" + 2 + buildTimeTag());
                     } catch (Exception e2) {
                         logError(e2);
                     }

                     jumpToWallet(payInfo,
                             WALLET_CHECK_REQUEST_CODE);
                 } else {
                     GooglePayLocalRecordManager
                             .deleteRecord(this, this.payInfo);
                     finishWithStep(false, "", "");
                 }
             } else {

                 createOrder(payInfo, this);

             }
         }
     } else {
         finishWithStep(true, "QueryInventory", result.getMessage());
         }
    }

    /**
     * On success, inventory is queried before any purchase, so an owned but unconsumed item is
     * delivered rather than bought again. A failed setup ends the activity with IabHelper's
     * message.
     */
    @Override
    public void onIabSetupFinished(IabResult result) {

        if (result.isSuccess()) {
            iabHelper.queryInventoryAsync(this);
        }
        else {
			finishWithStep(true, "IabSetup-RESULT-FAIL", result.getMessage());

		}
	}

}
