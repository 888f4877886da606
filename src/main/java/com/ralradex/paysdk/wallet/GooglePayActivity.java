/*
 * Runs one payment order as a window-less activity, either through an external wallet app or
 * through in-app billing via IabHelper. onCreate reads the launch intent. With a wallet package it
 * either asks the wallet to check an earlier order or asks GooglePayService to create one; without
 * one it sets up IabHelper and queries inventory. Results come back through wallet activity
 * results or the listener callbacks, through create, pay, local record insert, check-and-deliver,
 * consume and local record delete, and finish in finishWithResult. The pendingWalletReturn flag,
 * shared by onResume and a background polling task, lets only one of them relaunch the wallet
 * after the user is sent to the store.
 */
package com.ralradex.paysdk.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import com.ralradex.common.tools.PackageUtil;
import com.ralradex.common.tools.PrefsUtil;
import com.ralradex.common.tools.ResourceUtil;
import com.ralradex.common.tools.TaskRunner;
import com.ralradex.common.tools.ToastUtil;
import com.ralradex.common.model.FingerInfo;
import com.ralradex.common.util.LogUtil;
import com.stone.brand.BrandConfig;
import com.syvolor.analytics.AnalyticsLogger;
import com.syvolor.paysdk.ViewInflater;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.report.OrderStatusReporter;
import com.syvolor.paysdk.screen.ScreenStateMonitor;
import com.syvolor.paysdk.view.DialogAskToBindAccount;
import com.syvolor.paysdk.wallet.WalletCallback;
import com.syvolor.paysdk.wallet.WalletErrorReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有启动该Activity进行支付操作(Google Play, Google Wallet)应采用这种方式
 * 
 */
public class GooglePayActivity extends Activity implements IabHelper.OnIabPurchaseFinishedListener,
        IabHelper.QueryInventoryFinishedListener, IabHelper.OnConsumeFinishedListener,
        WalletCallback, IabHelper.OnIabSetupFinishedListener {
    /**
     * Launch mode read from the "startUsage" extra: normal runs the whole payment flow in
     * onCreate, and bringToFront makes onCreate call finish() at once. startGooglePay always
     * passes normal.
     */
    public enum StartUsage {
        normal,
        bringToFront,
    }

    /**
     * Created only in the onCreate branch where the pay info has no wallet package, so it stays
     * null on the wallet path; the calls into it sit in branches reached when the wallet package
     * is empty.
     */
    IabHelper iabHelper;

    // 参数
    GooglePayInfo payInfo;
    /**
     * True when the launch checks an earlier order instead of buying; onIabPurchaseFinished sets
     * it to false so that onQueryInventoryFinished treats an unowned SKU as a new order rather
     * than as a check.
     */
    boolean fromInit;
    /**
     * Read from the intent in onCreate and also logged by the screen-off listener.
     */
    StartUsage startUsage;

    // 钱包相关
    private ScreenStateMonitor screenMonitor;
    /**
     * Armed when the user taps the go-to-market button and cleared by claimWalletReturn,
     * jumpToWallet and the polling task; volatile because the polling task reads it on a
     * background thread while onResume runs on the main thread.
     */
    volatile boolean pendingWalletReturn = false;
    // 停留在接口处的dialog
    private ProgressDialog progressDialog = null;
    // 停留在指定钱包的dialog
    private AlertDialog walletDialog = null;
    /**
     * Set in onCreate to the newest activity; the screen listener uses it as the context for its
     * log calls.
     */
    public static GooglePayActivity instance;

    /**
     * Static log fragments, replaced in onCreate by "--inV:" plus a value, or "--inV:e" when that
     * lookup throws; they are static because buildLogSuffix and openMarket are static.
     */
    static String inVaSuffix = "InV";
    /**
     * Replaced in onCreate with "--WithPlay:true", "--WithPlay:false" or "--WithPlay:e", depending
     * on whether the store package is found.
     */
    static String playSuffix = "Play";

    // 是否已有轮询钱包安装状态的线程
    static volatile boolean threadRunning = false;

    /**
     * 启动支付
     * 
     * @param fromInit
     *            是否由初始化发起的检查
     */
    public static void startGooglePay(Context context, GooglePayInfo info, boolean fromInit) {
        // The extras set below are read back in onCreate under the same keys, and startUsage is
        // normal here, so the full flow runs.
        Intent intent = new Intent(context, GooglePayActivity.class);
        // Required when context is not an Activity, since starting an activity from another
        // context needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("isFromInit", fromInit);
        intent.putExtra("startUsage", StartUsage.normal);
        // Read with getParcelableExtra in onCreate, so GooglePayInfo travels as a Parcelable.
        intent.putExtra("payInfo", info);

        context.startActivity(intent);
    }

    /**
     * Opens the wallet's store page, preferring the store app launched by explicit component and
     * falling back to the web page in whatever handles https.
     */
    public static void openMarket(Context context, String walletPackageName) {
        Intent goToMarket;
        goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                + walletPackageName));
        List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities(goToMarket,
                0);
        boolean found = false;
        for (ResolveInfo info : infoList) {
            if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo activity = info.activityInfo;
                // Pinning the component keeps another market-capable app from taking the intent.
                ComponentName componentName = new ComponentName(
                        activity.applicationInfo.packageName, activity.name);

                // NEW_TASK lets this run from a non-Activity context; the other two flags reuse or
                // reset an existing store task instead of stacking a new one.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                goToMarket.setComponent(componentName);
                context.startActivity(goToMarket);
                found = true;
                try {
                    AnalyticsLogger.log(context, "pylt", "GA-NewGotoMarket",
                            buildLogSuffix());
                } catch (Exception e) {
                }
                // Stops after the first match so the store opens only once.
                break;
            }
        }
        // Reached when no resolver belongs to the store package, for example on a device without
        // it; the user then gets the same page on the web.
        if (!found) {
            try {
                AnalyticsLogger.log(context, "pylt",
                        "GA-Web-NewGotoMarket-1", buildLogSuffix());
            } catch (Exception e) {
            }
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/details?id=" + walletPackageName)));
        }
    }

    /**
     * Shows the install-wallet prompt. If a progress dialog exists and is hidden, it is shown
     * again and no prompt is built; otherwise a full-screen prompt is inflated. In the normal flow
     * onCreate has already shown the progress dialog, so the prompt is built. Any exception is
     * swallowed, leaving whatever was showing before.
     */
    private void showWalletDialog(final Context context, final GooglePayInfo googlePayInfo) {
        try {
            Log.i("djtest", "showWalletDialog");
            // Clears the poll marker so the next tap on the market button starts a fresh polling
            // task.
            threadRunning = false;
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            } else {
                // Layouts, ids and strings are looked up by name at run time through ResourceUtil,
                // so the names must match the resources shipped with the app.
                View inflater = (LinearLayout) ViewInflater.inflate(context,
                        ResourceUtil.getResId(context, "layout",
                                "witchsplay_check_witchswallet_dialog"), null);
                TextView title = (TextView) inflater.findViewById(ResourceUtil.getResId(context,
                        "id", "tv_title_check_witchswallet"));
                // The title resource is used as a format pattern filled with the configured wallet
                // name.
                title.setText(String.format(ResourceUtil.getString(context,
                        "witchsplay_tv_check_witchswallet", ""), SyvolorConfig
                        .getWalletName(context)));
                Button bt_gotomarket = (Button) inflater.findViewById(ResourceUtil.getResId(
                        context, "id", "bt_check_jumptomarket"));
                bt_gotomarket.setText(ResourceUtil.getString(context,
                        "witchsplay_tv_check_witchswallet_jumptomarket", ""));
                // On tap: log, arm pendingWalletReturn, start the install poll if none runs, open
                // the store, save a preference flag, then close the prompt.
                bt_gotomarket.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            AnalyticsLogger.log(GooglePayActivity.this, "pylt",
                                    "GA-Click-GotoMarket",
                                    "CporderId:" + payInfo.getOrderId() + buildLogSuffix());
                        } catch (Exception e) {
                            sendErrorLog(e);
                        }

                        // Armed before the store opens, so whichever of onResume or the poll first
                        // sees the wallet installed can claim the return.
                        pendingWalletReturn = true;
                        // Repeated taps do not start a second poll while one is already running.
                        if (threadRunning) {
                            Log.i("djtest", "threadChecking");
                        } else {
                            threadRunning = true;
                            // Polls every 500 ms until pendingWalletReturn is cleared by anyone.
                            // When the wallet shows up and the claim succeeds, it launches the
                            // wallet to pay and clears both flags. An exception, such as an
                            // interrupt during sleep, ends the loop without a log.
                            TaskRunner.runAsync(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        while (true) {
                                            if (!pendingWalletReturn) {
                                                break;
                                            }
                                            // The install check comes first so the claim is used
                                            // up only once the wallet is present. If onResume
                                            // claims at the same moment, claimWalletReturn returns
                                            // true to only one caller; the poll then sees the
                                            // cleared flag and exits on its next pass.
                                            if (isWalletInstalled(payInfo) && claimWalletReturn()) {
                                                try {
                                                    AnalyticsLogger
                                                            .log(GooglePayActivity.this,
                                                                    "pylt",
                                                                    "GA-jumpToWallet-Pay",
                                                                    "CporderId:"
                                                                            + payInfo.getOrderId()
                                                                            + "--Step:3"
                                                                            + buildLogSuffix());
                                                } catch (Exception e) {
                                                    sendErrorLog(e);
                                                }
                                                jumpToWallet(payInfo, ACTION_TYPE_PAY);
                                                pendingWalletReturn = false;
                                                threadRunning = false;
                                            }
                                            // Wait between checks; on a loop that found nothing,
                                            // the next check comes half a second later.
                                            Thread.sleep(500);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                        try {
                            AnalyticsLogger.log(GooglePayActivity.this,
                                    "pylt", "GA-GotoMarket", "CporderId:"
                                            + payInfo.getOrderId() + buildLogSuffix());
                        } catch (Exception e) {
                            sendErrorLog(e);
                        }
                        // If openMarket throws, the web store page is opened directly as a second
                        // fallback.
                        try {
                            openMarket(context, googlePayInfo.getWalletPackage());
                        } catch (Exception excptionGoToMarket) {
                            try {
                                AnalyticsLogger.log(context, "pylt",
                                        "GA-Web-NewGotoMarket-2", buildLogSuffix());
                            } catch (Exception e) {
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("https://play.google.com/store/apps/details?id="
                                            + googlePayInfo.getWalletPackage()));
                            context.startActivity(intent);
                        }
                        // Records in preferences that a wallet install was started from this
                        // prompt.
                        PrefsUtil.putBoolean(context, "startToInstallJodoWallet", true);

                        // The prompt is closed before the user leaves for the store; the progress
                        // dialog is left as it is.
                        dismissWalletDialog();// 取消弹窗
                    }
                });
                LinearLayout pay_dialog = (LinearLayout) inflater.findViewById(ResourceUtil
                        .getResId(context, "id", "pay_dialog"));
                // The cast needs an Activity context; every caller in this class passes this
                // activity.
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

                // The content box is 85% of the screen width, for example 918 px on a 1080 px wide
                // screen.
                int width = (int) (dm.widthPixels * 0.85);// 设置宽度
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                pay_dialog.setLayoutParams(param);

                // This empty listener makes the content box consume its own taps, so only taps on
                // the surrounding pay_wrapper cancel the payment.
                pay_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                LinearLayout pay_wrapper = (LinearLayout) inflater.findViewById(ResourceUtil
                        .getResId(context, "id", "pay_wrapper"));
                // A tap outside the content box closes the prompt and ends the flow as an error
                // step named "wrapper-Click".
                pay_wrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissWalletDialog();
                        finishWithResult(true, "wrapper-Click", "");
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The back key cannot close the prompt; the only ways out are the wrapper tap and
                // the market button.
                builder.setCancelable(false);
                walletDialog = builder.create();
                // The window is customised after show(), because the dialog installs its own
                // content when first shown and would overwrite a view set earlier.
                walletDialog.show();
                LinearLayout.LayoutParams paramsMatch = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                WindowManager.LayoutParams lp = walletDialog.getWindow().getAttributes();
                // Dimming of the activity behind the dialog at 40%, applied through
                // FLAG_DIM_BEHIND below.
                lp.dimAmount = 0.4f;
                walletDialog.getWindow().setAttributes(lp);
                walletDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// 设置全屏对话框的有效的关键步骤
                walletDialog.getWindow().setContentView(inflater, paramsMatch);// 设置内容
                // The window fills the screen so the transparent wrapper sits under every tap
                // outside the content box.
                walletDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT);
                // Clearing these flags lets the dialog window take focus and interact with the
                // input method.
                walletDialog.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                walletDialog.getWindow().setSoftInputMode(4);
                // A transparent decor background leaves only the inflated layout visible over the
                // dimmed activity.
                walletDialog.getWindow().getDecorView()
                        .setBackgroundColor(Color.parseColor("#00000000"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing if the prompt was never built or is already hidden; errors during dismiss, such
     * as a detached window, are swallowed.
     */
    public final void dismissWalletDialog() {
        try {
            if (walletDialog != null && walletDialog.isShowing()) {
                walletDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while a payment is in progress.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            // Stored in static fields so that buildLogSuffix, which is static, can include them in
            // every later log line.
            inVaSuffix = "--inV:" + FingerInfo.inVa(this);
        } catch (Exception e) {
            inVaSuffix = "--inV:e";
        }
        try {
            // A null package info means the store app is not installed on the device.
            if (PackageUtil.getPackageInfo(GooglePayActivity.this, "com.android.vending") == null) {
                playSuffix = "--WithPlay:false";
            } else {
                playSuffix = "--WithPlay:true";
            }
        } catch (Exception e) {
            playSuffix = "--WithPlay:e";
        }
        // Set before the screen monitor is registered, because its listener logs through instance.
        instance = this;

        // Registered here and unregistered in onDestroy.
        screenMonitor = new ScreenStateMonitor(this);
        screenMonitor.register(new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onUserPresent() {
                Log.e("onUserPresent", "onUserPresent");
            }

            @Override
            public void onScreenOn() {
                Log.e("onScreenOn", "onScreenOn");
                try {
                    AnalyticsLogger.log(instance, "pylt", "GA-onScreenOn",
                            buildLogSuffix());
                } catch (Exception e) {
                    sendErrorLog(e);
                }
            }

            @Override
            public void onScreenOff() {
                Log.e("onScreenOff", "onScreenOff");
                try {
                    AnalyticsLogger.log(instance, "pylt", "GA-onScreenOff",
                            startUsage + buildLogSuffix());
                } catch (Exception e) {
                    sendErrorLog(e);
                }
            }
        });
        try {
            // Called before any content is set, as Android requires for window features.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Intent intent = getIntent();
            if (intent != null) {
                // A missing extra leaves this null, and the switch below then throws into the
                // outer catch, which only logs "GA-Strange".
                this.startUsage = (StartUsage) intent.getSerializableExtra("startUsage");
                try {
                    AnalyticsLogger.log(this, "pylt", "GA-mStartUsage",
                            startUsage + buildLogSuffix());
                } catch (Exception e) {
                    sendErrorLog(e);
                }
                // Only normal runs a flow; bringToFront ends the activity straight away.
                switch (startUsage) {
                    case normal:
                        try {
                            // A non-cancelable spinner covers the whole flow and is dismissed only
                            // in finishWithResult; whether it exists also decides which branch
                            // showWalletDialog takes.
                            progressDialog = new ProgressDialog(this);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setMessage(ResourceUtil.getString(this,
                                    "witchsplay_checking_order", ""));
                            progressDialog.setCancelable(false);
                        } catch (Exception e) {
                        }
                        try {
                            if (progressDialog != null && (!progressDialog.isShowing())) {
                                progressDialog.show();
                            }
                        } catch (Exception e) {
                        }
                        // The pay info must be present; hasWalletPackageName and the log calls
                        // below dereference it.
                        payInfo = intent.getParcelableExtra("payInfo");
                        fromInit = intent.getBooleanExtra("isFromInit", false);

                        // A non-empty wallet package sends the order through the wallet app;
                        // otherwise in-app billing is used.
                        if (hasWalletPackageName(payInfo)) {
                            try {
                                AnalyticsLogger.log(this, "pylt",
                                        "GA-needToPayWithWallet",
                                        "CporderId:" + payInfo.getOrderId() + "--mIsFromInit"
                                                + fromInit + buildLogSuffix());
                            } catch (Exception e) {
                                sendErrorLog(e);
                            }
                            // 钱包支付逻辑开始
                            if (fromInit) {
                                // 检查逻辑：有钱包则直接跳转钱包检查，否则提示安装钱包
                                if (hasWalletPackageName(payInfo)) {
                                    // On an init check with the wallet installed, the wallet is
                                    // asked to check the earlier order; without it, the install
                                    // prompt is shown.
                                    if (isWalletInstalled(payInfo)) {
                                        try {
                                            AnalyticsLogger
                                                    .log(GooglePayActivity.this,
                                                            "pylt",
                                                            "GA-jumpToWallet-CHECK", "CporderId:"
                                                                    + payInfo.getOrderId()
                                                                    + "--Step:1" + buildLogSuffix());
                                        } catch (Exception e) {
                                            sendErrorLog(e);
                                        }
                                        // The wallet's answer arrives in onActivityResult with
                                        // request code ACTION_TYPE_CHECK.
                                        jumpToWallet(payInfo, ACTION_TYPE_CHECK);
                                    } else {
                                        try {
                                            AnalyticsLogger
                                                    .log(GooglePayActivity.this,
                                                            "pylt",
                                                            "GA-showWalletDialog", "CporderId:"
                                                                    + payInfo.getOrderId()
                                                                    + "--Step:3" + buildLogSuffix());
                                        } catch (Exception e) {
                                            sendErrorLog(e);
                                        }
                                        showWalletDialog(this, payInfo);
                                    }
                                } else {
                                    LocalRecordStore.delete(this, payInfo);
                                    try {
                                        AnalyticsLogger
                                                .log(GooglePayActivity.this,
                                                        "pylt",
                                                        "GA-jumpToWallet-FromInit-delete-exit",
                                                        "CporderId:" + payInfo.getOrderId()
                                                                + "--mIsFromInit" + fromInit
                                                                + buildLogSuffix());
                                    } catch (Exception e) {
                                        sendErrorLog(e);
                                    }
                                    finishWithResult(false, "GooglePayLocalRecordManager-onCreate-DELETE","");
                                }
                            } else {
                                // 请求新建订单
                                try {
                                    AnalyticsLogger.log(this, "pylt",
                                            "GA-createPayOrder",
                                            "CporderId:" + payInfo.getOrderId() + buildLogSuffix());
                                } catch (Exception e) {
                                    sendErrorLog(e);
                                }
                                // This activity is the WalletCallback, so the server answer
                                // arrives in onOrderCreated.
                                createOrder(payInfo, this);
                            }
                            // 钱包支付逻辑结束
                        } else {
                            // 设置了不走钱包的逻辑
                            try {
                                AnalyticsLogger.log(this, "pylt",
                                        "GA-IabHelper-startSetup", "CporderId:"
                                                + payInfo.getOrderId() + buildLogSuffix());
                            } catch (Exception e) {
                                sendErrorLog(e);
                            }
                            try {
                                // Setup is asynchronous; onIabSetupFinished receives the result
                                // and queries inventory next.
                                iabHelper = new IabHelper(this, SyvolorConfig
                                        .getGwPublickey(this));

                                iabHelper.startSetup(this);
                            } catch (final Exception e) {
                                LogUtil.e(e);
                                // A failure while building or starting the helper ends the flow as
                                // an error with the exception message.
                                finishWithResult(true, "startSetup", e.getMessage());
                            }
                            // 设置了不走钱包的逻辑 结束
                        }
                        break;
                    case bringToFront:
                        // bringToFront does no work of its own and closes the activity.
                        finish();
                        break;
                    default:
                        break;
                }
            } else {
                try {
                    // Without an intent nothing is started, and the activity stays open with no
                    // flow running.
                    AnalyticsLogger.log(this, "pylt", "GA-Strange",
                            "GA-onCreate-intent is null" + buildLogSuffix());
                } catch (Exception e) {
                    sendErrorLog(e);
                }
            }
        } catch (Exception e) {
            try {
                AnalyticsLogger.log(this, "pylt", "GA-Strange",
                        "GA-onCreate-e:" + e.getMessage() + buildLogSuffix());
            } catch (Exception ex) {
                sendErrorLog(ex);
            }
        }
    }

    // 发送在GooglePayActivity中捕获的Exception日志
    private void sendErrorLog(Exception e) {
        // A null exception is logged as a fixed marker; if logging itself fails, the message goes
        // only to logcat.
        try {
            if (e != null)
                AnalyticsLogger.log(this, "pylt", "GA-SendLogErr",
                        e.getMessage());
            else
                AnalyticsLogger.log(this, "pylt", "GA-SendLogErr",
                        "ExcepttionIsNull");
        } catch (Exception e2) {
            Log.e("SendLogErr", e2.getMessage());
        }
    }

    /**
     * 带结果的退出
     *
     * @param isErrorFinished
     *            是否是因异常而finish
     * 
     * @param errorStep
     *            finish节点
     * 
     * @param msg
     *            描述异常信息（如果有）
     */
    private void finishWithResult(boolean isErrorFinished, String errorStep, String msg) {
        // The spinner is dismissed first so it never outlives the activity.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        // Error path: logs the step, reports it through WalletErrorReporter and under the "gwpay"
        // tag, shows a toast and reports the order with status 5 plus the toast text.
        if (isErrorFinished) {
            try {
                AnalyticsLogger.log(this, "pylt",
                        "GA-exit-withStepFailed", "stepName:" + errorStep + "--msg" + msg
                                + buildLogSuffix());
            } catch (Exception e) {
                sendErrorLog(e);
            }
            WalletErrorReporter.report(this, errorStep, msg);

            AnalyticsLogger.log(this, "gwpay", errorStep, msg);
            // The toast is the localized error text, a space and the message; for example, "Order
            // failed" and "timeout" give "Order failed timeout".
            String tips = ResourceUtil.getString(this, "witchsplay_create_order_error", "")
                    + " " + msg;

            ToastUtil.showToast(tips, this);

            if (!TextUtils.isEmpty(msg))
                ;

            // payInfo must be set here, since its order id is read for the report.
            OrderStatusReporter.report(payInfo.getOrderId(), 5, tips);

        } else {
            try {
                AnalyticsLogger.log(this, "pylt",
                        "GA-exit-withStepOriginal", "stepName:" + errorStep + "--msg" + msg
                                + buildLogSuffix());
            } catch (Exception e) {
                sendErrorLog(e);
            }

            // Success path: the bind-account offer is shown on
            // OrderStatusReporter.currentActivity, not on this activity, which is about to finish.
            DialogAskToBindAccount.showDialogWhenLoginIfSuitable(OrderStatusReporter.currentActivity,
                    DialogAskToBindAccount.KEY_CONSUME);
            // The status 3 report is posted to the main thread and reads the order id from the
            // payInfo field when it runs.
            TaskRunner.runOnMain(new Runnable() {

                @Override
                public void run() {
                    OrderStatusReporter.report(payInfo.getOrderId(), 3, "noError");
                }

            });
        }
        // The helper exists only on the in-app billing path and is released before finishing.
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
     * Chooses between the wallet path and in-app billing: true only when the wallet package is
     * neither null nor empty. The info object itself must not be null.
     */
    private static boolean hasWalletPackageName(GooglePayInfo googlePayInfo) {
        return !TextUtils.isEmpty(googlePayInfo.getWalletPackage());
    }

    // 检查指定的钱包是否已安装
    private boolean isWalletInstalled(GooglePayInfo googlePayInfo) {
        // A null package info means the wallet is missing. Both outcomes are logged, and the
        // result alone decides between launching the wallet and showing the install prompt.
        if (PackageUtil.getPackageInfo(this, googlePayInfo.getWalletPackage()) == null) {
            Log.e("djVa", "installedCorrectWallet:" + googlePayInfo.getWalletPackage() + "-1--"
                    + false);
            try {
                AnalyticsLogger.log(this, "pylt",
                        "GA-installedCorrectWallet-False",
                        "CporderId:" + googlePayInfo.getOrderId() + "--WallPn:"
                                + googlePayInfo.getWalletPackage() + buildLogSuffix());
            } catch (Exception e) {
                sendErrorLog(e);
            }
            return false;
        } else {
            Log.e("djVa", "installedCorrectWallet:" + googlePayInfo.getWalletPackage() + "-1--"
                    + true);
            try {
                AnalyticsLogger.log(this, "pylt",
                        "GA-installedCorrectWallet-True",
                        "CporderId:" + "" + "--WallPn:" + googlePayInfo.getWalletPackage()
                                + buildLogSuffix());
            } catch (Exception e) {
                sendErrorLog(e);
            }
            return true;
        }
    }

    /**
     * Each action code is sent to the wallet in the "Action Type Key" extra and is also used as
     * the request code, so onActivityResult can tell which step the wallet is answering.
     */
    private static final int ACTION_TYPE_PAY = 200;
    private static final int ACTION_TYPE_CHECK = 300;
    private static final int ACTION_TYPE_CONSUME = 100;

    /**
     * Builds the tail added to most analytics messages: the current time in milliseconds and then
     * the two static suffixes. For example, at time 12345, with the inV lookup failing and the
     * store present, the result is "--TS:12345--inV:e--WithPlay:true".
     */
    private static String buildLogSuffix() {
        StringBuilder builder = new StringBuilder();
        builder.append("--TS:").append(System.currentTimeMillis()).append(inVaSuffix)
                .append(playSuffix);
        return builder.toString();
    }

    /**
     * Starts the wallet app for PAY, CHECK or CONSUME, restricted to the wallet package, and waits
     * for the answer in onActivityResult under the same code. Before launching, it clears the
     * polling state.
     */
    private void jumpToWallet(GooglePayInfo info, int actionType) {
        try {
            // The event name embeds the channel name with its first letter capitalised; for
            // channel "abc" and PAY it is "GA-jumpToAbcWallet-200".
            AnalyticsLogger
                    .log(this, "pylt",
                            "GA-jumpTo"
                                    + BrandConfig.channelName.substring(0, 1).toUpperCase()
                                    + BrandConfig.channelName.substring(1)
                                    + "Wallet-"
                                    + actionType,
                            "CporderId:" + payInfo.getOrderId() + buildLogSuffix());
        } catch (Exception e) {
            sendErrorLog(e);
        }

        // Clearing both flags makes a running poll exit on its next pass and stops onResume from
        // launching the wallet a second time.
        pendingWalletReturn = false;
        threadRunning = false;

        String walletPkgBeforeLoadFromResponse = info.getWalletPackage();
        String walletPkgLoadedFromResponse = FingerInfo.getVaPn(this);
        Intent intent;

        // The default action is the wallet package plus ".googlepay"; for package "a.b" the action
        // is "a.b.googlepay".
        intent = new Intent(info.getWalletPackage() + ".googlepay");

        // When FingerInfo.getVaPn returns the same package as the pay info, the action becomes
        // "p." plus that package, for example "p.a.b"; a different or empty value keeps the
        // default.
        if (!TextUtils.isEmpty(walletPkgLoadedFromResponse)) {
            if (walletPkgLoadedFromResponse.equals(walletPkgBeforeLoadFromResponse)) {
                Log.i("djtest", "II:p." + walletPkgLoadedFromResponse);
                intent = new Intent("p." + walletPkgLoadedFromResponse);
            } else {
                Log.i("djtest", "II:" + info.getWalletPackage() + ".googlepay");
            }
        }

        // setPackage limits resolution to the wallet app, whatever action string was chosen.
        intent.setPackage(info.getWalletPackage());
        // The wallet sends the pay info back under this same key, where onActivityResult reads it.
        intent.putExtra("Google Pay Info Key", info);
        intent.putExtra("Package Name Key", getPackageName());
        intent.putExtra("Wallet Version Key", SyvolorConfig.getWalletVersion(this));
        intent.putExtra("Action Type Key", actionType);

        // Any other action code launches nothing, so the flow waits without a result.
        switch (actionType) {
            case ACTION_TYPE_PAY:
                startActivityForResult(intent, ACTION_TYPE_PAY);
                break;
            case ACTION_TYPE_CHECK:
                startActivityForResult(intent, ACTION_TYPE_CHECK);
                break;
            case ACTION_TYPE_CONSUME:
                startActivityForResult(intent, ACTION_TYPE_CONSUME);
                break;
            default:
                // do nothing
                break;
        }
    }

    /**
     * Asks GooglePayService to verify the purchase and deliver the goods; the callback receives
     * the outcome in onOrderCheckAndDelivery.
     */
    private void checkAndDeliver(GooglePayInfo payInfo, Purchase goods, WalletCallback callback) {
        GooglePayService.start(GooglePayActivity.this, payInfo,
                callback, GooglePayService.Action.CHECK_AND_DELIVERY, goods);
    }

    /**
     * Asks GooglePayService to create a server order; the callback receives the outcome in
     * onOrderCreated.
     */
    private void createOrder(GooglePayInfo payInfo, WalletCallback callback) {
        GooglePayService.start(this, payInfo,
                callback, GooglePayService.Action.CREATE_ORDER);
    }

    /**
     * Atomic test-and-clear of pendingWalletReturn. Because it is synchronized, when the poll
     * thread and onResume race after a market tap, one gets true and the other gets false.
     */
    private synchronized boolean claimWalletReturn() {
        if (!pendingWalletReturn) {
            return false;
        }
        pendingWalletReturn = false;
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null payInfo makes this log call throw; the exception is caught and reported through
        // sendErrorLog.
        try {
            AnalyticsLogger.log(this, "pylt", "GA-onResume", "CporderId:"
                    + payInfo.getOrderId() + buildLogSuffix());
        } catch (Exception e) {
            sendErrorLog(e);
        }
        // True only after a market tap has armed the flag that no one has claimed yet, so ordinary
        // resumes fall through.
        if (claimWalletReturn()) {
            pendingWalletReturn = false;
            // 可能用户选择返回钱包，再切回游戏中（1、如果钱包安装了，补发支付 2、如果没安装，弹出钱包的提示给用户）
            if (isWalletInstalled(payInfo)) {
                try {
                    AnalyticsLogger.log(this, "pylt", "GA-jumpToWallet-Pay",
                            "CporderId:" + payInfo.getOrderId() + "--Step:2" + buildLogSuffix());
                } catch (Exception e) {
                    sendErrorLog(e);
                }
                jumpToWallet(payInfo, ACTION_TYPE_PAY);
            } else {
                try {
                    AnalyticsLogger.log(this, "pylt", "GA-showWalletDialog",
                            "CporderId:" + payInfo.getOrderId() + "--Step:2" + buildLogSuffix());
                } catch (Exception e) {
                    sendErrorLog(e);
                }
                showWalletDialog(GooglePayActivity.this, payInfo);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With a wallet package, results come from the wallet; a result with no data is ignored
        // and the activity stays open.
        if (hasWalletPackageName(payInfo)) {
            if (data == null) {
                return;
            }
            // The wallet returns the pay info and the purchase under fixed keys; the purchase is
            // passed on to check-and-deliver.
            GooglePayInfo returnedPayInfo = data.getParcelableExtra("Google Pay Info Key");
            Purchase purchase = data.getParcelableExtra("Google Purchase Key");
            // Code 10 leads to the success steps for each request; code 20 leads to the failure
            // handling below; any other code does nothing.
            if (resultCode == 10) {
                switch (requestCode) {
                    case ACTION_TYPE_CONSUME:
                        // After a consume, the local record of the returned order is deleted, and
                        // the flow ends as an error or a success depending on that delete.
                        LocalRecordStore.LocalRecordResult logOff = LocalRecordStore.delete(this, returnedPayInfo);
                        if (!logOff.success)
                            finishWithResult(true, "onWallResult-CONSUME-LocalRecordDelete-DELETE-FAIL",
                                    logOff.message);
                        else
                            finishWithResult(false, "onWallResult-CONSUME-LocalRecordDelete-DELETE-SUCCESS","");
                        break;
                    case ACTION_TYPE_PAY:
                        LocalRecordStore.LocalRecordResult logSave;
                        // After a pay, the returned order is stored locally before the server
                        // check; if storing fails, the flow stops as an error.
                        logSave = LocalRecordStore.insert(GooglePayActivity.this, returnedPayInfo);

                        if (logSave.success) {
                            try {
                                AnalyticsLogger.log(GooglePayActivity.this,
                                        "pylt", "GA-CheckAndDelivery",
                                        "CporderId:" + returnedPayInfo.getOrderId() + "--Step:1"
                                                + buildLogSuffix());
                            } catch (Exception e) {
                                sendErrorLog(e);
                            }
                            checkAndDeliver(returnedPayInfo, purchase, GooglePayActivity.this);
                        } else {
                            finishWithResult(true, "onWallResult-PAY-LocalRecordDelete",
                                    logSave.message);
                        }
                        break;
                    case ACTION_TYPE_CHECK:
                        try {
                            AnalyticsLogger.log(GooglePayActivity.this,
                                    "pylt", "GA-CheckAndDelivery", "CporderId:"
                                            + returnedPayInfo.getOrderId() + "--Step:2"
                                            + buildLogSuffix());
                        } catch (Exception e) {
                            sendErrorLog(e);
                        }
                        // A confirmed check goes straight to server check-and-deliver without
                        // touching the local record.
                        checkAndDeliver(returnedPayInfo, purchase, GooglePayActivity.this);
                        break;
                    default:
                        break;
                }
            } else if (resultCode == 20) {
                switch (requestCode) {
                    case ACTION_TYPE_PAY:
                        break;
                    case ACTION_TYPE_CONSUME:
                        break;
                    case ACTION_TYPE_CHECK:
                        // A failed check removes the local record of this activity's order and
                        // returns early, skipping the generic failure below.
                        LocalRecordStore.LocalRecordResult logOff = LocalRecordStore.delete(this, payInfo);
                        if (!logOff.success)
                            finishWithResult(true, "Wallet-CHECK-FAIL-DELETE-FAIL", logOff.message);
                        else
                            finishWithResult(false, "Wallet-CHECK-FAIL-DELETE-SUCCESS","");
                        return;
                    default:
                        break;
                }
                // Failed PAY and CONSUME results, and unknown request codes, end here with the
                // wallet's failure message.
                String msg = data.getStringExtra("Fail Msg Key");
                finishWithResult(true, "walletpay-OnActivityResult-FAIL", msg);
            }
        } else {
            // Without a wallet package, the result belongs to the IabHelper purchase flow and is
            // passed to it.
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Lifecycle logging only; a null payInfo is caught and reported.
            AnalyticsLogger.log(this, "pylt", "GA-onStop", "CporderId:"
                    + payInfo.getOrderId() + buildLogSuffix());
        } catch (Exception e) {
            sendErrorLog(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            AnalyticsLogger.log(this, "pylt", "GA-onPause", "CporderId:"
                    + payInfo.getOrderId() + buildLogSuffix());
        } catch (Exception e) {
            sendErrorLog(e);
        }
        // Lets the analytics logger track the pause, after the event above is logged.
        AnalyticsLogger.onActivityPause(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("djtest", "GA-onDestroy-0");
        try {
            AnalyticsLogger.log(this, "pylt", "GA-onDestroy", buildLogSuffix());
        } catch (Exception e) {
            sendErrorLog(e);
        }
        if (screenMonitor != null) {
            // Pairs with the registration in onCreate; the monitor exists only if onCreate got
            // that far.
            screenMonitor.unregister();
        }
        Log.i("djtest", "GA-onDestroy-1");
    }

    /**
     * The payInfo parameter hides the field: the log uses the field's order id, while the branch
     * and the wallet launch use the parameter.
     */
    @Override
    public void onOrderCheckAndDelivery(boolean success, Purchase googlePurchaseData,
            GooglePayInfo payInfo, String msg) {
        try {
            AnalyticsLogger.log(this, "pylt", "GA-onOrderCheckAndDelivery-"
                    + success, "CporderId:" + this.payInfo.getOrderId() + "--Step:0" + buildLogSuffix());
        } catch (Exception e) {
            sendErrorLog(e);
        }
        if (success) {
            // check and delivery 成功，下一步消费掉商品
            if (hasWalletPackageName(payInfo)) {
                // consume
                try {
                    AnalyticsLogger.log(this, "pylt", "GA-jumpToWallet-CONSUME",
                            "CporderId:" + this.payInfo.getOrderId() + "--Step:1" + buildLogSuffix());
                } catch (Exception e) {
                    sendErrorLog(e);
                }
                // After a successful delivery, the wallet is asked to consume; its answer comes
                // back with request code ACTION_TYPE_CONSUME.
                jumpToWallet(payInfo, ACTION_TYPE_CONSUME);
            } else {
                // On the billing path the purchase is consumed through the helper, and
                // onConsumeFinished continues the flow.
                iabHelper.consumeAsync(googlePurchaseData, this);
            }
        } else {
            // 流程结束
            finishWithResult(true, "OrderCheckAndDelivery", msg);
        }
    }

    @Override
    public void onOrderCreated(boolean createdInPayCenter, GooglePayInfo googlePayInfo, String msg) {
        // A successful order goes to the wallet (launch or install prompt) or to the billing
        // purchase flow; a failure ends the flow with the server message.
        if (createdInPayCenter) {
            try {
                AnalyticsLogger.log(this, "pylt", "GA-onOrderCreated",
                        "CporderId:" + payInfo.getOrderId() + buildLogSuffix());
            } catch (Exception e) {
                sendErrorLog(e);
            }
            if (hasWalletPackageName(googlePayInfo)) {
                if (isWalletInstalled(googlePayInfo)) {
                    try {
                        AnalyticsLogger.log(this, "pylt",
                                "GA-jumpToWallet-PAY", "CporderId:" + payInfo.getOrderId()
                                        + "--Step:1" + buildLogSuffix());
                    } catch (Exception e) {
                        sendErrorLog(e);
                    }
                    jumpToWallet(googlePayInfo, ACTION_TYPE_PAY);
                } else {
                    showWalletDialog(this, googlePayInfo);
                }
            } else { // 走回GooglePlay的逻辑
                // Request code 10001 ties the result to this flow, and the order id is passed as
                // the purchase's extra data; the result arrives in onIabPurchaseFinished.
                iabHelper.launchPurchaseFlow(this, googlePayInfo.getSkuId(), 10001, this,
                        googlePayInfo.getOrderId());
            }
        } else {
            // 流程结束
            finishWithResult(true, "OrderCreatedInPayCenter", msg);
        }
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        if (result.isSuccess()) {
            // 从本地记录中删除该条记录
            LocalRecordStore.LocalRecordResult logOff = LocalRecordStore.delete(this, payInfo);
            if (!logOff.success) {
                finishWithResult(true, "onConsumeFinished-LocalRecordDelete-FAIL", logOff.message);
            } else {
                finishWithResult(false, "onConsumeFinished-LocalRecordDelete-SUCCESS","success");
            }
        } else {
            finishWithResult(true, "ConsumeFinished-RESULT-FAIL", result.getMessage());
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        if (result.isSuccess()) {
            // 首先保存记录到本地
            LocalRecordStore.LocalRecordResult logSave = LocalRecordStore.insert(this, payInfo);
            if (logSave.success) {
                // 标记此次结果来自本次购买流程
                this.fromInit = false;
                // The inventory query that follows finds the new purchase and sends it to
                // check-and-deliver.
                iabHelper.queryInventoryAsync(this);
            } else {
                finishWithResult(true, "InsertRecordLocal", logSave.message);
            }
        } else {
            finishWithResult(true, "IabPurchaseFinished", result.getMessage());
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        if (result.isSuccess()) {
            Log.d("djtest", "ddddd----" + payInfo.getSkuId());

            // An owned SKU goes to check-and-deliver. A missing one either checks with the wallet
            // or drops the record on an init launch, or starts a new order otherwise.
            if (inv.hasPurchase(payInfo.getSkuId())) {
                // 先获取orderId
                boolean findIt = false;
                // May return null, which is treated like an empty list.
                ArrayList<GooglePayInfo> googlePayInfoList = LocalRecordStore.loadAll(this);
                if (googlePayInfoList != null) {
                    for (GooglePayInfo googlePayInfo : googlePayInfoList) {
                        // The first stored record with the same SKU supplies the order id and
                        // later matches are ignored; with no match, the current order id is kept
                        // and only an error is logged.
                        if (googlePayInfo.getSkuId().equals(payInfo.getSkuId())) {
                            payInfo.setOrderId(googlePayInfo.getOrderId());
                            findIt = true;
                            break;
                        }
                    }
                }
                if (!findIt) {
                    LogUtil.e("Failed to find record with skuId: " + payInfo.getSkuId());
                }
                // check and deliver
                checkAndDeliver(payInfo, inv.getPurchase(payInfo.getSkuId()), this);
            } else {
                if (fromInit) {
                    if (hasWalletPackageName(payInfo)) {
                        // CHECK
                        try {
                            AnalyticsLogger.log(this, "pylt",
                                    "GA-jumpToWallet-CHECK", "CporderId:" + payInfo.getOrderId()
                                            + "--Step:2" + buildLogSuffix());
                        } catch (Exception e) {
                            sendErrorLog(e);
                        }
                        jumpToWallet(payInfo, ACTION_TYPE_CHECK);
                    } else {
                        // An init check that finds nothing owned removes the local record and ends
                        // the flow as a success with empty step and message.
                        LocalRecordStore.delete(this, payInfo);
                        finishWithResult(false, "","");
                    }
                } else {
                    // Not owned and not an init check: a fresh server order is requested and
                    // continues in onOrderCreated.
                    createOrder(payInfo, this);
                }
            }
        } else {
            finishWithResult(true, "QueryInventory", result.getMessage());
        }
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        // Inventory is queried before any purchase so that an SKU that is already owned goes to
        // check-and-deliver before a new order is created.
        if (result.isSuccess()) {
            iabHelper.queryInventoryAsync(this);
        } else {
            finishWithResult(true, "IabSetup-RESULT-FAIL", result.getMessage());
        }
    }

}
