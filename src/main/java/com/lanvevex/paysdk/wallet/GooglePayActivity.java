/*
 * Hosts one in-app purchase run, either Google Play billing, a wallet flow or Samsung. start
 * passes a parcelled BasePayInfo and two flags. onCreate keeps the screen on, starts a
 * screen-state monitor, shows a non-cancelable checking-order spinner and lets PayInfoDispatcher
 * pick a branch, which replaces the no-op paymentHandler with WalletPay, GooglePayTask or
 * SamsungPayProcess and starts it. Later lifecycle events and activity results are forwarded to
 * paymentHandler, and the handler reports back through ProgressListener: onStart2 hides the
 * spinner and onEnd finishes the activity. Most steps log a TrackingHelper mark, and most failures
 * are logged or end in failAndFinish instead of propagating.
 */
package com.lanvevex.paysdk.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.lanvevex.common.system.ResourceUtil2;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.component.ActivityClassResolver;
import com.syvolor.paysdk.screen.ScreenStateMonitor;
import com.syvolor.paysdk.wallet.BasePayInfo;
import com.syvolor.paysdk.wallet.PayInfoDispatcher;
import com.syvolor.paysdk.wallet.check.GooglePayTask;
import com.syvolor.paysdk.wallet.check.PayLifecycle;
import com.syvolor.paysdk.wallet.check.PayProcess;
import com.syvolor.paysdk.wallet.check.SamsungPayProcess;
import com.syvolor.paysdk.wallet.check.WalletPay;
import com.syvolor.paysdk.wallet.payinfo.SamsungPayInfo;

public class GooglePayActivity extends Activity implements
        PayProcess.ProgressListener {

    /**
     * The parcelled request read from the intent. It stays null until onCreate reads it, and the
     * lifecycle logging below copes with that by catching the resulting exception.
     */
    BasePayInfo payInfo;

    /**
     * The most recently created instance, used by the screen listeners as their logging context.
     * onDestroy clears it only if it still points at that activity.
     */
    public static GooglePayActivity instance;
    static String sdkTagPrefix = "InV";
    static String storeName = "Play";
    
    /**
     * Started in onCreate and stopped in onDestroy.
     */
    private ScreenStateMonitor helper;

    /**
     * The flags reach onCreate as intent extras. NEW_TASK is set so a non-activity context can
     * launch the screen.
     */
    public static void start(Context c, BasePayInfo payInfo2, boolean isFromInit, boolean isConsumeIgnoreDelivery) {
        Intent it = new Intent(c,
                ActivityClassResolver.getInstance().resolveActivityClass(c, GooglePayActivity.class));
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("isFromInit", isFromInit);
        it.putExtra("isConsumeIgnoreDelivery", isConsumeIgnoreDelivery);
        it.putExtra("payInfo", payInfo2);
        c.startActivity(it);
    }

    /**
     * Reports a tracking failure as a tracking mark of its own. A null exception is logged with a
     * fixed marker, and if that report also fails, the failure only goes to logcat.
     */
    private void reportError(Exception e) {
        try {
            if (e != null) {
                TrackingHelper.logMarkWithValue(GooglePayActivity.this, "pylt", "GA-SendLogErr", e.getMessage());
            }
            else {
                TrackingHelper.logMarkWithValue(GooglePayActivity.this, "pylt", "GA-SendLogErr", "ExcepttionIsNull");
            }
        }
        catch (Exception es) {
            Log.e("SendLogErr", es.getMessage());
        }
    }

    /**
     * A time-stamped suffix appended to tracking values. For example, at 1000 ms it yields
     * "--TS:1000InVPlay".
     */
    static String buildLogTag() {
        return "--TS:" + System.currentTimeMillis() + sdkTagPrefix + storeName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 保持屏幕常亮。
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Set before the screen listener starts so its callbacks log against this activity.
        instance = this;
        
        helper = new ScreenStateMonitor(this);
        // The listener only logs screen events, and tracking errors go to reportError so they do
        // not escape into the monitor.
        helper.startMonitoring( new ScreenStateMonitor.ScreenStateListener()
        {
            @Override
            public void onUserPresent()
            {
                Log.e( "onUserPresent", "onUserPresent" );
            }
            
            public void onScreenOn()
            {
                Log.e( "onScreenOn", "onScreenOn" );
                try {
                    TrackingHelper.logMarkWithValue(instance,"pylt","GA-onScreenOn",buildLogTag());
                }
                catch (Exception e)
                {
                    reportError(e);
                }
            }

            public void onScreenOff()
            {
                Log.e( "onScreenOff", "onScreenOff" );
                try {
                    TrackingHelper.logMarkWithValue(instance,"pylt","GA-onScreenOff",buildLogTag());
                }
                catch (Exception e)
                {
                    reportError(e);
                }
            }
        } );
        try {
            try {
                // Must run before any content is added to the window. No layout is set here, so
                // the spinner dialog is the only visible UI.
                requestWindowFeature(Window.FEATURE_NO_TITLE);

                Intent it = getIntent();
                if (it != null) {
                    try {
                        TrackingHelper.logMarkWithValue(GooglePayActivity.this, "pylt", "GA-mStartUsage", buildLogTag());
                    } catch (Exception e) {
                        reportError(e);
                    }
                    try {
                        // Creation failures are swallowed. progressDialog then stays null and the
                        // null check below skips showing it.
                        if (progressDialog == null) {
                            try {
                                progressDialog = new ProgressDialog(this);
                                progressDialog
                                        .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                // The message is looked up by resource name, with an empty
                                // fallback.
                                progressDialog.setMessage(ResourceUtil2.getString(this, "witchsplay_checking_order", ""));
                                progressDialog.setCancelable(false);
                            } catch (Exception e2) {

                            }
                        }
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    } catch (Exception e2) {

                    }
                    payInfo = it.getParcelableExtra("payInfo");
                    final boolean fromInit = it.getBooleanExtra("isFromInit", false);
                    // Both flags default to false when the extras are missing.
                    final boolean isConsumeIgnoreDelivery = it.getBooleanExtra("isConsumeIgnoreDelivery", false);

                    // Each callback branch replaces the placeholder paymentHandler and starts it.
                    // An exception there, or a dispatch error, ends the activity through
                    // failAndFinish.
                    PayInfoDispatcher.dispatchPayInfo(payInfo, new PayInfoDispatcher.PayInfoCallback() {
                        @Override
                        public void onGooglePayInfo(GooglePayInfo googlePayInfo) {
                            try {
                                // For GooglePayInfo, getPayItemType2 returns the token field. A
                                // non-empty token selects the wallet flow, and an empty or null
                                // one selects the Google Play billing task.
                                if (!TextUtils.isEmpty(payInfo.getPayItemType2())) {
                                    try {
                                        TrackingHelper.logMarkWithValue(GooglePayActivity.this, "pylt", "GA-needToPayWithWallet",
                                                "CporderId:" + payInfo.getGooglePayOrderId2() + "--mIsFromInit" + fromInit + buildLogTag());
                                    } catch (Exception e) {
                                        reportError(e);
                                    }
                                    // The cast applies to the activity's payInfo field, not to the
                                    // callback argument, so payInfo itself must be a
                                    // GooglePayInfo. Otherwise the ClassCastException reaches
                                    // failAndFinish.
                                    paymentHandler = new WalletPay(GooglePayActivity.this, GooglePayActivity.this, fromInit, (GooglePayInfo) payInfo);
                                }
                                else {
                                    try {
                                        TrackingHelper.logMarkWithValue(GooglePayActivity.this, "pylt", "GA-IabHelper-startSetup", "CporderId:" + payInfo
                                                .getGooglePayOrderId2() + buildLogTag());
                                    } catch (Exception e) {
                                        reportError(e);
                                    }
                                    paymentHandler = new GooglePayTask(GooglePayActivity.this, GooglePayActivity.this, fromInit, (GooglePayInfo) payInfo, isConsumeIgnoreDelivery);
                                }

                                try {
                                    paymentHandler.start(GooglePayActivity.this);
                                }
                                catch (Throwable e)
                                {
                                    failAndFinish(e.getMessage());
                                }
                            }
                            catch (Throwable e)
                            {
                                failAndFinish(e.getMessage());
                            }
                        }

                        @Override
                        public void onSamsungPayInfo(SamsungPayInfo samsungPayInfo) {
                            try {
                                TrackingHelper.logMarkWithValue(GooglePayActivity.this, "pylt", "SA-IapHelper-startSetup-Samsung", "CporderId:" + payInfo
                                        .getGooglePayOrderId2() + buildLogTag());
                            } catch (Exception e) {
                                reportError(e);
                            }
                            try {
                                // Likewise, payInfo itself must be a SamsungPayInfo here.
                                paymentHandler = new SamsungPayProcess(GooglePayActivity.this, GooglePayActivity.this, (SamsungPayInfo) payInfo, fromInit, isConsumeIgnoreDelivery);
                                try {
                                    paymentHandler.start(GooglePayActivity.this);
                                }
                                catch (Throwable e)
                                {
                                    failAndFinish(e.getMessage());
                                }
                            }
                            catch (Throwable e)
                            {
                                failAndFinish(e.getMessage());
                            }
                        }

                        @Override
                        public void onError(String message) {

                            try {
                                TrackingHelper.logMarkWithValue(GooglePayActivity.this, "pylt", "GA-Strange", "GA-onCreate-classifyPayInfo fail" + message + buildLogTag());
                            } catch (Exception e) {
                                reportError(e);
                            }
                            failAndFinish(message);
                        }
                    });
                } else {
                    // Without an intent no handler is created and nothing calls finish, so the
                    // activity keeps the no-op placeholder.
                    try {
                        TrackingHelper.logMarkWithValue(GooglePayActivity.this, "pylt", "GA-Strange", "GA-onCreate-intent is null" + buildLogTag());
                    } catch (Exception e) {
                        reportError(e);
                    }
                }
            }
            catch (Exception e1) {
                // This call is not wrapped itself. If it throws, the outer handler catches the
                // exception and passes it to reportError.
                TrackingHelper.logMarkWithValue(GooglePayActivity.this, "pylt", "GA-Strange", "GA-onCreate-e:" + e1.getMessage() + buildLogTag());
            }
        }
        catch (Exception e2)
        {
            reportError(e2);
        }
    }

    /**
     * Logs the reason with a time tag, then finishes. The reason can be null when the exception
     * carried no message.
     */
    private void failAndFinish(String s)
    {
        try {
            TrackingHelper.logMarkWithValue(GooglePayActivity.this, "pylt", "onPaymentActivityFail", s + buildLogTag());
        }
        catch (Exception e)
        {
            reportError(e);
        }

        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // payInfo is null if onCreate never read it. The resulting NullPointerException is
            // caught here and passed to reportError.
            TrackingHelper.logMarkWithValue(GooglePayActivity.this, "pylt", "GA-onResume", "CporderId:"
                    + payInfo.getGooglePayOrderId2() + buildLogTag());
        } catch (Exception e) {
            reportError(e);
        }
        try {
            // Until dispatch assigns a real handler, this reaches the no-op placeholder, so early
            // lifecycle calls do nothing.
            paymentHandler.resume(this);
        }
        catch (Throwable e)
        {
            failAndFinish(e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            TrackingHelper.logMarkWithValue(GooglePayActivity.this, "pylt", "GA-onPause", "CporderId:"
                    + payInfo.getGooglePayOrderId2() + buildLogTag());
        } catch (Exception e) {
            reportError(e);
        }
        // Not wrapped, unlike the tracking marks around it.
        TrackingHelper.onActivityPaused(this);

    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            TrackingHelper.logMarkWithValue(GooglePayActivity.this, "pylt", "GA-onStop", "CporderId:"
                    + payInfo.getGooglePayOrderId2() + buildLogTag());
        } catch (Exception e) {
            reportError(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("djtest", "GA-onDestroy-0");

        try {
            TrackingHelper.logMarkWithValue(GooglePayActivity.this, "pylt", "GA-onDestroy", buildLogTag());
        } catch (Exception e) {
            reportError(e);
        }

        // Teardown order: stop monitoring, clear the static reference, dismiss the spinner, then
        // release the handler.
        if (helper != null)
        {
            helper.stopMonitoring();
        }
        // A newer instance may already have taken over the static slot. Clearing only our own
        // reference leaves that one in place.
        if (instance == this)
        {
            instance = null;
        }
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e2) {

        }
        
        try {
            // Errors from release are logged through failAndFinish.
            paymentHandler.release();
        }
        catch (Throwable e)
        {
            failAndFinish(e.getMessage());
        }

        Log.i("djtest", "GA-onDestroy-1");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Forwards every activity result, together with this activity, to whichever handler is
            // current.
            paymentHandler.onActivityResult(this, requestCode, resultCode, data);
        }
        catch (Throwable e)
        {
            failAndFinish(e.getMessage());
        }
    }

    /**
     * A placeholder whose methods do nothing, so lifecycle forwarding needs no null checks before
     * onCreate assigns a real handler.
     */
    PayLifecycle paymentHandler = new PayLifecycle() {
        @Override
        public void release() {

        }

        @Override
        public void start(Activity a) {
        }

        @Override
        public void resume(Activity a) {
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        }
    };

    /**
     * Created in onCreate. onStart2 and onDestroy both dismiss it, but only if it is showing.
     */
    private ProgressDialog progressDialog = null;

    @Override
    public void onStart2() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e2) {

        }
    }

    @Override
    public void onEnd() {
        finish();
    }

}
