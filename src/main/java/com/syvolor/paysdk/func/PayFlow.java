/*
 * Runs in-game purchases. After validating the order fields, it asks WalletListManager for a list
 * of payment methods. When the player picks one, it starts a native store activity or opens a web
 * payment page, building and signing that page's URL if none is given. init must run first: it
 * stores the host activity in currentActivity, which the rate prompt and the Huawei and Catappult
 * launchers read, and it records two install flags that buildTimestampTag appends to tracking
 * marks. Separately, unzipResources finds a resource package through findResourceFilePath, unpacks
 * it on a worker thread and reports through a Handler.
 */
package com.syvolor.paysdk.func;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.lanvevex.common.GamiDebugConfig;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.PackageUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.system.ZipUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.CheckPayResultService;
import com.lanvevex.paysdk.GamiPayviewActivity;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.InitSDKService;
import com.lanvevex.paysdk.RoleLoadedService;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.wallet.GooglePayActivity;
import com.lanvevex.paysdk.wallet.GooglePayInfo;
import com.lanvevex.paysdk.webviews.WebviewCallback;
import com.stone.brand.BrandConfig;
import com.stone.endpoints.UrlConfig;
import com.syvolor.analytics.SkuPriceRegistry;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.SyvolorWebViewPayDialog;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.wallet.BasePayInfo;
import com.syvolor.paysdk.wallet.LostPurchaseRecovery;
import com.syvolor.paysdk.wallet.catappult.CatappultActivity;
import com.syvolor.paysdk.wallet.huawei.HuaweiPayActivity;
import com.syvolor.paysdk.wallet.payinfo.SamsungPayInfo;

import java.io.File;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayFlow {

    /* ---- Constants ---- */

    private static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Path fragment placed between the external storage root and the package name to form the
     * expansion-file folder, which findResourceFilePath searches first; with a '/' separator it
     * reads "/Android/obb/".
     */
    private static final String obbDirSuffix = File.separator + "Android"
            + File.separator + "obb" + File.separator;

    /**
     * Fallback folder, searched only when the OBB folder has no matching file; from it the zip
     * with the oldest modification time is taken.
     */
    private static final String testDirSuffix = File.separator + "GAMI_PAYSDK_TEST" + File.separator;

    /* ---- Static state ---- */

    static String inVaStatus = "InV";

    /**
     * Both status strings keep their placeholder text until init overwrites them with "--inV:..."
     * and "--WithPlay:..." forms, so marks built before init end in the placeholders.
     */
    static String playStoreStatus = "Play";

    /**
     * Set once by init and never cleared in this class, so only the first init call records an
     * activity or starts the SDK services.
     */
    public static boolean initialized = false;

    public static boolean payInProgress = false;

    /**
     * Set only by init; ratePromptTask and the Huawei and Catappult branches of showPayView use it
     * instead of the context they were given, so those paths need init to have run.
     */
    public static Activity currentActivity;

    /* ---- Rate prompting ---- */

    public static final Runnable ratePromptTask = new Runnable() {
        @Override
        public void run() {
            // Shows the rate prompt for currentActivity with the day and launch thresholds read
            // from SyvolorConfig; any exception is printed and swallowed, so whatever thread runs
            // this task is not brought down by it.
            try {
                RatePrompt.showIfDue(currentActivity,
                        SyvolorConfig.getDaysUntilPrompt(currentActivity),
                        SyvolorConfig.getLaunchesUntilPrompt(currentActivity));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static void resetPayInProgress() {
        // Unconditionally clears the shared flag; nothing in this class sets it to true.
        payInProgress = false;
    }

    /* ---- Initialization ---- */

    /**
     * One-time initialization: buoy setup, SDK init service and install
     * tagging. Later calls do nothing.
     *
     * @param activity the host activity instance
     */
    public static void init(Activity activity) {
        // The flag is set before any work, so if a later step throws, later calls still return
        // here and initialization is not retried.
        if (initialized) return;
        initialized = true;

        // The activity is kept both here and in ActivityHolder, and both are set before the buoy
        // and SDK services are started.
        currentActivity = activity;
        ActivityHolder.setActivity(activity);

        // Masks the window flags with FLAG_FULLSCREEN: a fullscreen host leaves the buoy
        // unsuppressed and any other window suppresses it, and this is set before
        // BuoyViewManager.init is called.
        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            BuoyViewManager.setSuppressed(false);
        } else {
            BuoyViewManager.setSuppressed(true);
        }
        BuoyViewManager.init(activity);
        InitSDKService.startInitSdk(activity);
        try {
            // Each probe has its own try so a failure only marks its own flag with ":e" and does
            // not stop the next probe or the tracking call.
            inVaStatus = "--inV:" + FingerInfo.inVa(activity);
        } catch (Exception e) {
            inVaStatus = "--inV:e";
        }
        try {
            // A null package info means the Play Store package is not installed, giving
            // "--WithPlay:false".
            if (PackageUtil2.getInstalledPackageInfo(activity, "com.android.vending") != null) {
                playStoreStatus = "--WithPlay:true";
            } else {
                playStoreStatus = "--WithPlay:false";
            }
        } catch (Exception e) {
            playStoreStatus = "--WithPlay:e";
        }
        try {
            // A tracking failure is ignored so init still completes.
            TrackingHelper.logMarkWithValue(activity, "pylt", "initSDK", buildTimestampTag());
        } catch (Exception e) {
        }
    }

    /** Timestamp plus the install flags gathered in {@link #init(Activity)}. */
    private static String buildTimestampTag() {
        // Appends the two install flags with no separator. For example, after init on a device
        // with the Play Store it yields "--TS:<millis>--inV:<value>--WithPlay:true", while before
        // init it yields "--TS:<millis>InVPlay".
        return "--TS:" + System.currentTimeMillis() + inVaStatus + playStoreStatus;
    }

    /* ---- Role loaded ---- */

    /**
     * Responds to a role-loaded event by delegating to RoleLoadedService.
     *
     * @param context any non-null context
     * @param uid        the user's unique id
     * @param serverId   the game server id
     * @param serverName the human readable server name
     * @param roleName   the role name
     * @param roleRank   the role level / rank
     */
    public static void notifyRoleLoaded(Context context, String uid, String serverId,
                                        String serverName, String roleName, int roleRank) {
        // Pure delegation; no argument checks are done here.
        RoleLoadedService.start(context, uid, serverId, serverName, roleName, roleRank);
    }

    /* ---- Show pay view ---- */

    /**
     * Validates the order, requests the wallet list and dispatches the
     * selected payment method to a native SDK or a web payment page.
     */
    public static void showPayView(final Context context, final String uid, final String serverId, final String serverName, final String roleName, final int roleRank, final int price, final boolean priceFixed, final String requestMethod, String pCporderId, final String pItemName, final String pItemTypePlatform, final String appId, final String currency) {
        // Flow: add-to-cart mark, order-id adjustment, field checks, then an asynchronous
        // wallet-list request whose callback picks the launcher.
        LogUtil.d(BrandConfig.channelName + "1, enter showpayview");

        final String loadLog = price + "";

        // Logged before validation, so rejected orders are also counted as add-to-cart.
        TrackingHelper.logAddToCart(context, price, "normal", pItemTypePlatform);

        // Only for the "efun" cpid and a non-blank id, ",,," and a random UUID are appended, so
        // "A100" becomes "A100,,,<uuid>" and each call sends a distinct order id; a blank id is
        // left alone so the check below still rejects it.
        if ("efun".equals(PaySdkConfig.getInstance(context).getCpidForLog()) && !isBlank(pCporderId)) {
            pCporderId = pCporderId + ",,," + UUID.randomUUID();
        }

        final String cporderid = pCporderId;
        // The order id is checked first because every later failure reports it as the order id;
        // each failure sends code 5 and returns before any wallet request is made. A missing id is
        // reported as "cporderid:null".
        if (isBlank(cporderid)) {
            LogUtil.e("showPayView-cporderid-is null");
            SdkCallbackManager.notifyOrderResult("cporderid:null", 5, "cporderid is null");
            return;
        }
        final String finalUid = uid;
        if (isBlank(finalUid)) {
            LogUtil.e("showPayView-uid-is null");
            SdkCallbackManager.notifyOrderResult(cporderid, 5, "uid is null");
            return;
        }
        final String finalServerId = serverId;
        if (isBlank(finalServerId)) {
            LogUtil.e("showPayView-serverid-is null");
            SdkCallbackManager.notifyOrderResult(cporderid, 5, "serverid is null");
            return;
        }
        final String finalServerName = serverName;
        if (isBlank(finalServerName)) {
            LogUtil.e("showPayView-servername-is null");
            SdkCallbackManager.notifyOrderResult(cporderid, 5, "servername is null");
            return;
        }
        final String finalRoleName = roleName;
        if (isBlank(finalRoleName)) {
            LogUtil.e("showPayView-rolename-is null");
            SdkCallbackManager.notifyOrderResult(cporderid, 5, "rolename is null");
            return;
        }

        // A debug "quickpaytype" override disables the configured quick pay type.
        String qtype = TextUtils.isEmpty(GamiDebugConfig.getDebugConfig(context, "quickpaytype", null)) ? SyvolorConfig.getQuickpaytype(context) : null;
        // Null whenever the debug "quickpaytype" value is set, otherwise the configured type;
        // openPayPage adds it to the URL only when it has to build that URL itself.
        final String quickPayType = qtype;

        // Everything validated; pop up the wallet list.
        WalletListManager.getInstance().requestPayList(context, uid, serverId, serverName, roleName, roleRank, price, priceFixed, requestMethod, cporderid, pItemName, pItemTypePlatform, appId, currency, new WalletListManager.SelectCallback() {
            @Override
            public void onResult(boolean isSuccess, final String errData) {
                // Only failure is acted on here, by posting a code-4 result to the main thread
                // with errData in the order-id slot; a successful list shows up later as
                // onItemSelected.
                if (!isSuccess) {
                    // get pay list failed
                    ThreadUtil2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            SdkCallbackManager.notifyOrderResult(errData, 4, "get pay list fail");
                        }
                    });
                }

            }

            @Override
            public void onItemSelected(View view, int position, long id, final WalletListManager.SelectPayItem selectPayItem) {
                // Marks the choice with its order id and pay type; a JSON error only skips this
                // mark.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("cporderid", selectPayItem.payInfo.getGooglePayOrderId2());
                    jsonObject.put("paytype", selectPayItem.payType);
                    TrackingHelper.logMarkWithValue(context, "pylt", "plslct", jsonObject.toString() + buildTimestampTag());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Fixed keys pick a native launcher and any other non-blank value is treated as a
                // web pay URL. Because this is a switch on a String, payUrl must not be null here.
                switch (selectPayItem.payUrl) {
                    case "google":
                        try {
                            TrackingHelper.logMarkWithValue(context, "pylt", "GOOGLE_NATIVE", "CporderId:" + selectPayItem.payInfo.getGooglePayOrderId2() + buildTimestampTag());
                        } catch (Exception e) {}
                        // An empty vaPn selects the plain native Google flow in launchGooglePay.
                        launchGooglePay(context,selectPayItem.payInfo, "");
                        break;

                    // The VA wallet needs a package name from FingerInfo.getVaPn, which
                    // launchGooglePay sets as the GooglePayInfo token.
                    case "vawal": {
                        Log.i("djtest", "WalletListManager.TYPE_URL_VA_WALLET:vawal");

                        try {
                            TrackingHelper.logMarkWithValue(context, "pylt", "V_WALLET", "CporderId:" + selectPayItem.payInfo.getGooglePayOrderId2() + buildTimestampTag());
                        } catch (Exception e) {
                        }

                        try {
                            // The Play Store check only chooses which mark name is logged; it does
                            // not change the flow.
                            if (PackageUtil2.getInstalledPackageInfo(context, "com.android.vending") == null) {
                                TrackingHelper.logMarkWithValue(context, "pylt", "V_WALLET_WithOutPlay", "CporderId:" + selectPayItem.payInfo.getGooglePayOrderId2() + buildTimestampTag());
                            } else {
                                TrackingHelper.logMarkWithValue(context, "pylt", "V_WALLET_WithPlay", "CporderId:" + selectPayItem.payInfo.getGooglePayOrderId2() + buildTimestampTag());
                            }
                        } catch (Exception e) {
                        }

                        final String vaWalletName = FingerInfo.getVaPn(context);
                        Log.i("djtest", "WalletListManager.TYPE_URL_VA_WALLET:" + vaWalletName);
                        if(TextUtils.isEmpty(vaWalletName)){
                            try {
                                TrackingHelper.logMarkWithValue(context, "pylt", "V_WALLET_NULL", "CporderId:" + selectPayItem.payInfo.getGooglePayOrderId2() + buildTimestampTag());
                            } catch (Exception e) {
                            }

                            // An empty package name ends the purchase with code 5, and break skips
                            // the launch.
                            SdkCallbackManager.notifyOrderResult(selectPayItem.payInfo.getGooglePayOrderId2(), 5, "Pay Err code:001");

                            break;
                        }
                        launchGooglePay(context,selectPayItem.payInfo, vaWalletName);
                        break;
                    }

                    // Uses the same launcher as the native case, but with the item's pay item type
                    // passed as vaPn.
                    case "gwal":
                        try {
                            TrackingHelper.logMarkWithValue(context, "pylt", "GOOGLE_WALLET", "CporderId:" + selectPayItem.payInfo.getGooglePayOrderId2() + buildTimestampTag());
                        } catch (Exception e) {
                        }

                        try {
                            if (PackageUtil2.getInstalledPackageInfo(context, "com.android.vending") == null) {
                                TrackingHelper.logMarkWithValue(context, "pylt", "WithOutPlay", "CporderId:" + selectPayItem.payInfo.getGooglePayOrderId2() + buildTimestampTag());
                            } else {
                                TrackingHelper.logMarkWithValue(context, "pylt", "WithPlay", "CporderId:" + selectPayItem.payInfo.getGooglePayOrderId2() + buildTimestampTag());
                            }
                        } catch (Exception e) {
                        }

                        launchGooglePay(context,selectPayItem.payInfo, selectPayItem.payInfo.getPayItemType2());
                        break;

                    case "galaxy_store":
                        try {
                            TrackingHelper.logMarkWithValue(context, "pylt", "SAMSUNG_NATIVE", "CporderId:" + selectPayItem.payInfo.getGooglePayOrderId2() + buildTimestampTag());
                        } catch (Exception e) {
                        }
                        // Goes to GooglePayActivity directly with a SamsungPayInfo wrapper, so
                        // launchGooglePay's checkout mark, SKU mapping and URL setup are not
                        // applied.
                        GooglePayActivity.start(context, new SamsungPayInfo(selectPayItem.payInfo), false, false);
                        break;

                    case "Huawei Pay": {
                        // The log reads showPayView's own arguments, not the selected item's.
                        LogUtil.d("HuaweiPayManager-uid:" + uid + "; serverid:" + serverName + "; rolename:" + roleName + "; rolelevel:" + roleRank + "; price:" + price + "; priceFixed:" + priceFixed + price + "; ext:" + requestMethod + "; productName:" + pItemName);
                        // Started from currentActivity with the item's order id and UId3. The
                        // analytics event then reports the same two values under "CpOrderId" and
                        // "SdkExt".
                        HuaweiPayActivity.start(currentActivity, selectPayItem.payInfo.getGooglePayOrderId2(), selectPayItem.payInfo.getUId3());

                        Map<String, Object> params = new HashMap<>();
                        params.put("Msg", "StartPay");
                        params.put("CpOrderId", selectPayItem.payInfo.getGooglePayOrderId2());
                        params.put("SdkExt", selectPayItem.payInfo.getUId3());
                        AnalyticsReporter.getInstance().reportEvent(context, "HuaweiPay_StartPay", params);
                        break;
                    }

                    case "catappult":
                        try {
                            TrackingHelper.logMarkWithValue(context, "pylt", "TYPE_URL_CATAPPULT", "CporderId:" + selectPayItem.payInfo.getGooglePayOrderId2() + buildTimestampTag());
                        } catch (Exception e) {
                        }
                        // Also started from currentActivity, so init must have run.
                        CatappultActivity.start(currentActivity, selectPayItem.payInfo.getGooglePayOrderId2(),
                                        selectPayItem.payInfo.getUId3());
                        break;

                    default:
                        // A blank URL cannot be opened and is reported with code 4.
                        if (!StringUtil.isBlank(selectPayItem.payUrl)) {

                            try {
                                TrackingHelper.logMarkWithValue(context, "pylt", "WebViewPay", "CporderId:" + selectPayItem.payInfo.getGooglePayOrderId2() + buildTimestampTag());
                            } catch (Exception e) {
                            }
                            // In dialog mode the URL is recorded as the platform tag and the
                            // dialog is shown. Quit starts a result check with showPayView's
                            // validated values, and reselect reopens the list. The return keeps
                            // openPayPage from running as well.
                            if (SyvolorConfig.isAllViewInDialog(context)) {
                                LogUtil.d("PayUrl---isAllViewInDialog--true");
                                SdkCallbackManager.setPlatformTag(selectPayItem.payUrl);

                                SyvolorWebViewPayDialog.show((Activity) context, new SyvolorWebViewPayDialog.QuitSdkCallback() {
                                    @Override
                                    public void onQuit() {
                                        try {
                                            TrackingHelper.logMarkWithValue(context, "pylt", "quitLogic", "CporderId:" + cporderid + buildTimestampTag());
                                        } catch (Exception e) {
                                        }
                                        String ext = selectPayItem.payInfo.getExt2();
                                        // The result check gets the selected item's ext as its
                                        // last argument and "" for its token position.
                                        CheckPayResultService.startCheckPayService(context, cporderid, finalUid, finalServerId, finalServerName, finalRoleName, roleRank, price, priceFixed, requestMethod, pItemName, "", appId, null, null, ext);

                                    }
                                }, new SyvolorWebViewPayDialog.ReselectCallback() {
                                    @Override
                                    public void onReselect() {
                                        // Re-entering showPayView repeats validation and the
                                        // wallet-list request with the same arguments.
                                        showPayView(context, uid, serverId, serverName, roleName, roleRank, price, priceFixed, requestMethod, cporderid, pItemName, pItemTypePlatform, appId, currency);
                                    }
                                });

                                return;
                            }
                            LogUtil.d("PayUrl---isAllViewInDialog--false");
                            // Outside dialog mode the page gets the selected payInfo's values
                            // rather than showPayView's. openType becomes openPayPage's gravity,
                            // which picks the webview or the pay view, and the back listener marks
                            // "clickback" and reopens the list.
                            openPayPage(context, selectPayItem.payInfo.getUId2(), selectPayItem.payInfo.getServerId(), selectPayItem.payInfo.getServerName3(), selectPayItem.payInfo.getRoleName(), selectPayItem.payInfo.getRoleLevel(), selectPayItem.payInfo.getPrice2(), selectPayItem.payInfo.isPriceFixed(), selectPayItem.payInfo.getGooglePayToken2(), selectPayItem.payInfo.getGooglePayOrderId2(), selectPayItem.payInfo.getServerName4(), selectPayItem.payInfo.getToken(), selectPayItem.payUrl, quickPayType, selectPayItem.payInfo.getExt2(), selectPayItem.openType, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TrackingHelper.logMark(context, "pylt", "clickback");
                                    showPayView(context, uid, serverId, serverName, roleName, roleRank, price, priceFixed, requestMethod, cporderid, pItemName, pItemTypePlatform, appId, currency);
                                }
                            });
                        } else {
                            SdkCallbackManager.notifyOrderResult(selectPayItem.payInfo.getGooglePayOrderId2(), 4, "pay url empty");
                        }
                        break;
                }
            }
        });
    }

    /* ---- Native SDK payment launchers ---- */

    /**
     * Launches the Google native SDK payment flow.
     *
     * @param context   the current context
     * @param payinfo   the details of the item to be purchased
     * @param vaPn      the va_pn flag for va wallet use
     */
    static void launchGooglePay(Context context, BasePayInfo payinfo, String vaPn) {
        // Logs checkout with the price both as text and as a number, plus the item's ext.
        TrackingHelper.logInitiatedCheckout(
                context, payinfo.getPrice2() + "", "normal",
                payinfo.getPrice2(), payinfo.getExt2());
        LogUtil.d("gwallet_showPayView_each_item:itemid:" + payinfo.getCpOrderId2());

        // A blank token or server name becomes "", otherwise it is trimmed; these become the
        // notify URL and callback URL of the GooglePayInfo.
        String vaPn2 = isBlank(payinfo.getGooglePayToken2()) ? "" : payinfo.getGooglePayToken2().trim();
        String sn0 = isBlank(payinfo.getServerName4()) ? "" : payinfo.getServerName4().trim();
        String i = payinfo.getExt2();

        Log.d("djtest", "item-I-i:" + payinfo.getCpOrderId2());
        Log.d("djtest", "item-I-s:" + i);
        Log.d("djtest", "item-I-w:" + payinfo.getPayItemType2());

        // Maps ext to the item id in SkuPriceRegistry only when both are non-blank.
        if (!StringUtil.isBlank(i) && !StringUtil.isBlank(payinfo.getCpOrderId2())) {
            SkuPriceRegistry.getInstance().mapSkuId(i, payinfo.getCpOrderId2());
        }

        // Built from payinfo and its ext; vaPn goes in as the token after the two URLs are set.
        GooglePayInfo info = new GooglePayInfo(payinfo, i);
        info.withNotifyUrl(vaPn2)
                .withCallbackUrl(sn0)
                .setToken(vaPn);

        // The result is discarded; the call only makes sure the recovery instance has been
        // obtained before the purchase activity starts.
        LostPurchaseRecovery.getInstance();
        GooglePayActivity.start(context, info,
                false,
                false);
    }

    /**
     * Opens a web/webview payment page, building the pay URL when none is given.
     *
     * @param context         the current context
     * @param uid             the player's host uid
     * @param serverId        the game server id
     * @param serverName      the human readable server name
     * @param roleName        the player's in-game role name
     * @param roleRank        the player's in-game level / rank
     * @param price           the item price
     * @param priceFixed      the priceFixed flag
     * @param requestMethod   the ext value
     * @param pCporderId      the CP-generated order id
     * @param pItemName       the display name of the purchased item
     * @param pToken          the pay token
     * @param pItemTypePlatform the pay URL; built here when empty
     * @param quickPayType    the quick pay type (optional)
     * @param appId           passed on to the result check
     * @param gravity         0 or 1 for the webview page, 2 for the pay view
     * @param listener        back-button listener of the webview page
     */
    static void openPayPage(final Context context, final String uid,
                            final String serverId, final String serverName,
                            final String roleName, final int roleRank,
                            final int price, final boolean priceFixed,
                            final String requestMethod, String pCporderId,
                            final String pItemName, final String pToken,
                            String pItemTypePlatform, final String quickPayType,
                            final String appId, final int gravity,
                            final View.OnClickListener listener) {

        LogUtil.d("SyvolorPay.real_showPayView 1");

        // Logged before the checks below, with appId in the ext slot.
        TrackingHelper.logInitiatedCheckout(context, price + "", "normal", price, appId);

        // Failures in this method only log and return; no order result is sent to
        // SdkCallbackManager.
        if (context == null) {
            LogUtil.e("GAMIPAYSDK:Context 为NULL");
            return;
        }
        // All five fields are required and are trimmed only after this check, so " 42 " passes and
        // becomes "42".
        if (isBlank(uid) || isBlank(serverId) || isBlank(serverName)
                || isBlank(roleName) || isBlank(pCporderId)) {
            LogUtil.e("GAMIPAYSDK:用户充值参数 部分为空");
            return;
        }
        final String FIN_uid = uid.trim();
        final String FIN_SERVERID = serverId.trim();
        final String FIN_SERVERNAME = serverName.trim();
        final String FIN_PAYPOINT = roleName.trim();
        final String FIN_CPORDERID = pCporderId.trim();

        // The token is required as well, because it goes into both the URL and the signature.
        if (isBlank(pToken)) {
            LogUtil.e("GAMIPAYSDK:token 为NULL");
            return;
        }
        final String FIN_TOKEN = pToken.trim();

        LogUtil.d("SyvolorPay.real_showPayView 2");

        // Optional fields become "" when blank, so they add nothing to the signature and leave
        // empty query values.
        final String FIN_REQUESTMETHOD = isBlank(requestMethod) ? "" : requestMethod.trim();
        final String FIN_GOODSID = isBlank(pItemName) ? "" : pItemName.trim();

        LogUtil.d("SyvolorPay.real_showPayView 3");

        try {
            // A non-blank appId is trimmed and a blank one is kept as is; the result, checkMark,
            // is the last signature input and is passed to the result checks.
            String autoPackCheck0 = isBlank(appId) ? appId : appId.trim();
            final String checkMark = autoPackCheck0;
            // A given pay URL is used as is; only an empty one makes this method build its own.
            String payUrl = TextUtils.isEmpty(pItemTypePlatform) ? null : pItemTypePlatform;
            if (TextUtils.isEmpty(payUrl)) {
                LogUtil.d("SyvolorPay.real_showPayView 31");

                // Query values are URL-encoded as UTF-8, so a role name "A B" is sent as "A+B".
                final String uid1 = URLEncoder.encode(FIN_uid, "UTF-8");
                final String serverName1 = URLEncoder.encode(FIN_SERVERNAME, "UTF-8");
                final String roleName1 = URLEncoder.encode(FIN_PAYPOINT, "UTF-8");
                final String requestMethod1 = isBlank(FIN_REQUESTMETHOD) ? "" : URLEncoder.encode(FIN_REQUESTMETHOD, "UTF-8");
                final String itemName = isBlank(FIN_GOODSID) ? "" : URLEncoder.encode(FIN_GOODSID, "UTF-8");
                final String serverId1 = URLEncoder.encode(FIN_SERVERID, "UTF-8");
                final String cporderId1 = URLEncoder.encode(FIN_CPORDERID, "UTF-8");
                final String token1 = URLEncoder.encode(FIN_TOKEN, "UTF-8");

                final String pn = context.getPackageName();
                String uid2 = "";
                String imei2 = "";
                try {
                    LogUtil.d("SyvolorPay.real_showPayView 21");

                    // If reading the device ids fails, uid2 and imei2 stay "" and the URL is still
                    // built; they are sent unencoded as puid and imei.
                    FingerInfo fingerInfos = FingerInfo.getFinger(context);

                    uid2 = fingerInfos.getUid(context);
                    imei2 = fingerInfos.getImei(context);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                String uid3 = uid2;
                String imei3 = imei2;
                // With a quick pay type, the signature also covers quickPayType and checkMark and
                // the URL gains a quickpaytype parameter; without one, those two are left out of
                // both. The signature covers the trimmed raw values, not the encoded text in the
                // query.
                String urlPrefix = UrlConfig.payViewUrl();
                if (!TextUtils.isEmpty(quickPayType)) {

                    String cpid = PaySdkConfig.getInstance(context).getCpidForLog();
                    String gameid = PaySdkConfig.getInstance(context)
                            .getGameIdForLog();
                    String channel = PaySdkConfig.getInstance(context)
                            .getChannel(context);
                    // Sent as the psw parameter; md5Key skips null values, so an unset channel or
                    // device id changes nothing in the hash.
                    String md5 = md5Key(cpid, gameid, channel, FIN_uid, FIN_SERVERID, FIN_SERVERNAME, FIN_PAYPOINT, String.valueOf(roleRank), String.valueOf(price), Boolean.toString(priceFixed), FIN_REQUESTMETHOD, FIN_CPORDERID, FIN_TOKEN, pn, uid2, imei2, quickPayType, checkMark);
                    String url = urlPrefix
                            + "?cpid="
                            + PaySdkConfig.getInstance(context)
                            .getCpidForLog()
                            + "&gameid="
                            + PaySdkConfig.getInstance(context)
                            .getGameIdForLog()
                            + "&channel="
                            + PaySdkConfig.getInstance(context).getChannel(
                            context) + "&uid=" + uid1 + "&serverid="
                            + serverId1 + "&servername=" + serverName1
                            + "&rolename=" + roleName1 + "&rolelevel="
                            + roleRank + "&psw="
                            + md5
                            + "&price="
                            + price + "&priceFixed=" + Boolean.toString(priceFixed)
                            + "&ext=" + requestMethod1 + "&cporderid="
                            + cporderId1 + "&token=" + token1 + "&pn=" + pn
                            + "&puid=" + uid3 + "&imei=" + imei3
                            + "&quickpaytype=" + quickPayType + "&productName="
                            + itemName;
                    payUrl = url;
                } else {
                    String cpid = PaySdkConfig.getInstance(context).getCpidForLog();
                    String gameid = PaySdkConfig.getInstance(context)
                            .getGameIdForLog();
                    String channel = PaySdkConfig.getInstance(context)
                            .getChannel(context);
                    String md5 = md5Key(cpid, gameid, channel, FIN_uid, FIN_SERVERID, FIN_SERVERNAME, FIN_PAYPOINT, String.valueOf(roleRank), String.valueOf(price), Boolean.toString(priceFixed), FIN_REQUESTMETHOD, FIN_CPORDERID, FIN_TOKEN, pn, uid2, imei2);
                    String url = urlPrefix
                            + "?cpid="
                            + PaySdkConfig.getInstance(context)
                            .getCpidForLog()
                            + "&gameid="
                            + PaySdkConfig.getInstance(context)
                            .getGameIdForLog()
                            + "&channel="
                            + PaySdkConfig.getInstance(context).getChannel(
                            context) + "&uid=" + uid1 + "&serverid="
                            + serverId1 + "&servername=" + serverName1
                            + "&rolename=" + roleName1 + "&rolelevel="
                            + roleRank + "&psw="
                            + md5
                            + "&price="
                            + price + "&priceFixed=" + Boolean.toString(priceFixed)
                            + "&ext=" + requestMethod1 + "&cporderid="
                            + cporderId1 + "&token=" + token1 + "&pn=" + pn
                            + "&puid=" + uid3 + "&imei=" + imei3
                            + "&productName=" + itemName;

                    payUrl = url;
                }
            }

            LogUtil.d("SyvolorPay.real_showPayView 4");
            final String payUrl0 = payUrl;
            // 0 or 1 opens the webview page; 2 opens the pay view activity with the trimmed
            // fields; any other value opens nothing and still logs step 5.
            switch (gravity) {
                case 0:
                case 1:

                    Context context1 = context;
                    GamiWebviewActivity.startWebPage(context, payUrl0,
                            3841, true, new WebviewCallback() {
                        @Override
                        public void onClose() {
                            // Closing the page starts a result check only when an order listener
                            // is registered, so with no listener the close is silent.
                            if (SdkCallbackManager.hasOrderListener()) {
                                TrackingHelper.logMark(context1, "pylt", "clickreturn");
                                // Uses the trimmed values with FIN_TOKEN in the slot where
                                // showPayView's dialog path passes appId, and checkMark last.
                                CheckPayResultService.startCheckPayService(context1, FIN_CPORDERID, FIN_uid, FIN_SERVERID, FIN_SERVERNAME, FIN_PAYPOINT, roleRank, price, priceFixed, FIN_REQUESTMETHOD, FIN_GOODSID, "", FIN_TOKEN, null, null, checkMark);

                            }
                        }

                        @Override
                        public void onOpen() {
                            Log.e("djtest", "webview-onOpenWebview");
                        }
                    }, listener);
                    break;
                case 2:

                    GamiPayviewActivity.startPayView(context, payUrl0,
                            FIN_CPORDERID, FIN_uid, FIN_SERVERID, FIN_SERVERNAME,
                            FIN_PAYPOINT, roleRank, price, priceFixed,
                            FIN_REQUESTMETHOD, FIN_GOODSID, FIN_TOKEN, checkMark);

                    break;
                default:

                    break;
            }
            LogUtil.d("SyvolorPay.real_showPayView 5");
        } catch (Exception e) {

            // Encoding or launch errors are only printed; the caller gets no result.
            e.printStackTrace();
        }

    }

    /* ---- Utility methods ---- */

    /**
     * Generates an md5 from the list of string objects and returns substring (8,24).
     * Null values and the text "null" are skipped.
     */
    public static String md5Key(String... strings) {
        // Joins the arguments with no separator, skipping null and any case of "null", so ("a",
        // null, "NULL", "b") hashes "ab", and ("ab","c") and ("a","bc") give the same key.
        StringBuilder sb = new StringBuilder();
        for (String str : strings) {
            if (str != null && !"null".equalsIgnoreCase(str)) {
                sb.append(str);
            }
        }
        String output = sb.toString();
        MessageDigest md5 = getMd5Digest();
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        md5.update(output.getBytes());
        byte[] raw = md5.digest();
        String hash = toHex(raw);
        // The 32-character hex digest is cut to characters 8 through 23, so the key is always 16
        // characters long.
        return hash.substring(8, 24);
    }

    private static boolean isBlank(String str) {
        // True for null or text that trim() reduces to empty, so "  " counts as blank.
        return (str == null || str.trim().length() <= 0);
    }

    private static MessageDigest getMd5Digest() {
        MessageDigest msgDigest = null;
        try {
            // The exception is swallowed and null is returned when the MD5 algorithm is
            // unavailable.
            msgDigest = java.security.MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // do nothing
        }
        return msgDigest;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masks before shifting so negative bytes still give indexes 0–15; byte -1 (0xff)
            // becomes "ff" and 10 becomes "0a".
            builder.append(hexDigits[(bytes[i] & 0xf0) >>> 4]).append(
                    hexDigits[bytes[i] & 0xf]);
        }
        return builder.toString();
    }

    /**
     * Returns the first match from the OBB folder, else the oldest zip from the test folder, else
     * null.
     */
    private static String findResourceFilePath(Context ctx) {

        LogUtil.d("SyvolorPay.getExtResourceFilePath 1");

        String resObbPath = Environment.getExternalStorageDirectory()
                .toString() + obbDirSuffix + ctx.getPackageName();
        File resObbFile = new File(resObbPath);

        // isDirectory already implies exists, so this only proceeds for an existing folder.
        if (resObbFile.isDirectory() && resObbFile.exists()) {

            LogUtil.d("SyvolorPay.getExtResourceFilePath 11");

            Comparator<File> obbComparator = new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {

                    String filename1 = f1.getName();
                    String filename2 = f2.getName();

                    int len1 = filename1.length();
                    int len2 = filename2.length();

                    // Orders longer names first and then names in descending order, so
                    // "main.12.pkg.obb" (15 characters) comes before "main.9.pkg.obb" (14
                    // characters).
                    if (len1 > len2) {
                        return -1;
                    } else if (len1 < len2) {
                        return 1;
                    }
                    return filename2.compareTo(filename1);
                }
            };

            LogUtil.d("SyvolorPay.getExtResourceFilePath 12");

            List<File> obbFileList = new ArrayList<File>();
            // listFiles returns null on an I/O error, in which case the search falls through to
            // the test folder.
            File[] obbFiles = resObbFile.listFiles();

            if (obbFiles != null) {
                Collections.addAll(obbFileList, obbFiles);
                Collections.sort(obbFileList, obbComparator);
                Iterator<File> i = obbFileList.iterator();
                while (i.hasNext()) {
                    File file = i.next();
                    // A name must start with "main." and contain ".<package>.obb" to be chosen.
                    if (file.getName().startsWith("main.")
                            && file.getName().contains(
                            "." + ctx.getPackageName() + ".obb")) {
                        return file.getAbsolutePath();
                    }
                }
            }

            LogUtil.d("SyvolorPay.getExtResourceFilePath 13");

        }

        LogUtil.d("SyvolorPay.getExtResourceFilePath 2");

        String resTgirdPath = Environment.getExternalStorageDirectory()
                .toString() + testDirSuffix + ctx.getPackageName();
        File resTgirdFile = new File(resTgirdPath);

        if (resTgirdFile.isDirectory() && resTgirdFile.exists()) {

            LogUtil.d("SyvolorPay.getExtResourceFilePath 21");

            Comparator<File> tgirdComparator = new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Ascending by modification time, so the earliest-modified zip is returned
                    // first.
                    return Long.compare(f1.lastModified(), f2.lastModified());
                }
            };

            LogUtil.d("SyvolorPay.getExtResourceFilePath 22");

            List<File> tgirdFileList = new ArrayList<File>();
            File[] tgirdFiles = resTgirdFile.listFiles();

            if (tgirdFiles != null) {
                Collections.addAll(tgirdFileList, tgirdFiles);

                LogUtil.d("SyvolorPay.getExtResourceFilePath 23");

                Collections.sort(tgirdFileList, tgirdComparator);
                Iterator<File> i = tgirdFileList.iterator();
                while (i.hasNext()) {
                    File file = i.next();
                    // Only the extension is checked; any other files in the folder are ignored.
                    if (file.getName().endsWith(".zip")) {
                        return file.getAbsolutePath();
                    }
                }
            }

            LogUtil.d("SyvolorPay.getExtResourceFilePath 24");

        }

        LogUtil.d("SyvolorPay.getExtResourceFilePath 3");

        return null;
    }

    /* ---- Resource handling ---- */

    /**
     * Extracts the resource package kept externally and saves it to the provided external directory.
     * Progress is posted as message 200, the result as message 201.
     */
    public static void unzipResources(Context context, String extDirPath, final boolean isDel, final Handler handler) {

        // Protocol: what 200 carries progress (arg1 done, arg2 total); what 201 is the final
        // result, with arg1 0 for success, 1 for no package found, 2 for a missing destination and
        // 99 for an error.
        try {
            LogUtil.d(BrandConfig.channelName + " unzip, enter");

            final Context ctx = context;
            final String extDirPath2;
            // Ensures a trailing separator, so "/sdcard/res" becomes "/sdcard/res/".
            if (!extDirPath.endsWith(File.separator)) {
                extDirPath2 = extDirPath + File.separator;
            } else {
                extDirPath2 = extDirPath;
            }
            String zipFile1 = findResourceFilePath(ctx);

            LogUtil.d(BrandConfig.channelName + " unzip, zipFile: " + zipFile1);

            // No package in either folder ends with 201/1 on the calling thread.
            if (zipFile1 == null) {

                handler.sendMessage(handler.obtainMessage(
                        201, 1, 0));

                LogUtil.d(BrandConfig.channelName + " unzip, return: 1");

                return;
            }

            File extDir = new File(extDirPath2);

            // The destination must already exist as a folder; it is not created here.
            if (!extDir.exists() || !extDir.isDirectory()) {

                handler.sendMessage(handler.obtainMessage(
                        201, 2, 0));

                LogUtil.d(BrandConfig.channelName + " unzip, return: 2");

                return;
            }

            LogUtil.d(BrandConfig.channelName + " unzip, before run");

            final File zipFile = new File(zipFile1);
            final String tmpExtDirPath = extDirPath2;

            // Unzip on a background thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        LogUtil.d(BrandConfig.channelName
                                + " unzip, before unzip");

                        // isDel is passed through to ZipUtil unchanged.
                        ZipUtil.unzipFile(zipFile, tmpExtDirPath, isDel,
                                new ZipUtil.ProgressListener() {
                                    @Override
                                    public void onProgress(int done, int total) {
                                        // Sent once per progress callback; the Handler handles
                                        // them on its own looper's thread.
                                        handler.sendMessage(handler
                                                .obtainMessage(
                                                        200,
                                                        done, total));
                                    }
                                });

                        Log.d(BrandConfig.channelName
                                + " unzip", "after unzip");

                        // Sent only after unzipFile returns without an exception.
                        handler.sendMessage(handler.obtainMessage(
                                201, 0, 0));

                    } catch (Exception e) {
                        e.printStackTrace();

                        LogUtil.d(BrandConfig.channelName
                                + " unzip, unzip error");

                        // Any failure inside the worker ends with 201/99.
                        handler.sendMessage(handler.obtainMessage(
                                201, 99, 0));
                    }
                }
            }).start();

            LogUtil.d(BrandConfig.channelName + " unzip, after run");

        } catch (Exception e) {
            e.printStackTrace();

            LogUtil.d(BrandConfig.channelName + " unzip, outer error");

            // Failures before the worker starts, such as a null extDirPath, also end with 201/99,
            // sent from the calling thread.
            handler.sendMessage(handler.obtainMessage(
                    201, 99, 0));
        }
    }
}
