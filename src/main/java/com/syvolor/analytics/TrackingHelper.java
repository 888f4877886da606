/*
 * Static facade that fans analytics events out to AppsFlyer, the Facebook app-events SDK, Firebase
 * through FirebaseAnalyticsHelper, and AnalyticsReporter. SyvolorConfig flags decide which of
 * these receive each event. Commerce events take price and currency from SkuPriceRegistry first
 * and fall back to the configured money type and the caller's integer amount. Static state is
 * shared across calls: the one-time AppsFlyer start flag, a lazily built Facebook logger and
 * per-activity resume timestamps. Each Facebook call first runs initFacebookSdk itself, and the
 * lifecycle methods measure visible time only when resume and pause are called in pairs for the
 * same Activity.
 */
package com.syvolor.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.firebase.FirebaseAnalyticsHelper;
import com.syvolor.paysdk.config.SyvolorConfig;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public final class TrackingHelper {

    /**
     * Shorthand for logMarkWithValue with no value, so the reported map never carries
     * clientLogMarkValue.
     */
    public static void logMark(final Context context, final String logType, final String markName) {
        logMarkWithValue(context, logType, markName, null);
    }

    /**
     * Sends one "SDK_MarkLog" event to AnalyticsReporter, adding each argument only when it is
     * non-null; with all three null the event still goes out with an empty map. Example:
     * logMarkWithValue(ctx, "share", "done", "3") reports clientLogType=share,
     * clientLogMarkName=done, clientLogMarkValue=3.
     */
    public static void logMarkWithValue(final Context context, final String logType, final String markName, String value) {
        if (logType != null && logType.equals("fbinvite")) {
        }

        Map<String, Object> rMap = new HashMap<String, Object>();
        if (logType != null) {
            rMap.put("clientLogType", logType);
        }

        if (markName != null) {
            rMap.put("clientLogMarkName", markName);
        }

        if (value != null) {
            rMap.put("clientLogMarkValue", value);
        }

        AnalyticsReporter.getInstance().reportEvent(context, "SDK_MarkLog", rMap);
    }

    //活动初始化
    static boolean appsFlyerStarted = false;

    public static void noopA() {

    }

    /**
     * Starts AppsFlyer tracking at most once per process, guarded by the static appsFlyerStarted
     * flag. ctx must be an Activity, because the start call needs its Application; any other
     * Context fails the cast. The flag is set only after startTracking returns, so a call that
     * throws part-way leaves it false and the next call runs the whole setup again.
     */
    public static void initAppsFlyer(Context ctx) {
        if (!appsFlyerStarted) {
            Activity act = (Activity) ctx;
            FingerInfo info = FingerInfo.getFinger(ctx);
            // The same key is stored in AppsFlyerProperties and passed to startTracking, so both
            // places see one value.
            String key = SyvolorConfig.getAppsflykey(ctx);
            AppsFlyerProperties.getInstance().set("AppsFlyerKey", key);
            if (info != null) {
                // The customer user id from FingerInfo is set before startTracking, so the start
                // call already has it.
                String uid = info.getUid(ctx);
                AppsFlyerLib.getInstance().setCustomerUserId(uid);
            }
            // Both device ids are read only when FingerInfo exists; a null info leaves them null,
            // which the checks below treat like empty.
            String imei = info == null ? null : info.getImei(ctx);
            String android_id = info == null ? null : info.getAndroid_id(ctx);
            // The literal string "NULL" is skipped the same way as an empty value, so neither
            // reaches the SDK.
            if (!TextUtils.isEmpty(imei) && !imei.equals("NULL")) {
                AppsFlyerLib.getInstance().setImeiData(imei);
            }

            if (!TextUtils.isEmpty(android_id) && !android_id.equals("NULL")) {
                AppsFlyerLib.getInstance().setAndroidIdData(android_id);
            } else {
                Log.e("djtest", "android:is null");
            }

            Log.e("djtest", "appsflyer:startTracking-start");
            Log.e("djtest", "appsflyer-Context:" + ctx.toString());
            AppsFlyerLib.getInstance().startTracking(act.getApplication(), key);
            Log.e("djtest", "appsflyer:startTracking-end");

            appsFlyerStarted = true;
        } else {
            Log.i("djtest", "appsflyer inited- return");
        }

    }

    public static void noopB() {

    }

    public static void noopC() {

    }

    /**
     * Registers an AppsFlyer conversion listener whose four callbacks each forward their payload
     * to AnalyticsReporter under "msg", together with the device's AppsFlyer UID under "sFlyerId".
     * ctx must be an Activity; a failed cast or registration error is caught and only logged, so
     * callers get no signal that the listener is absent.
     */
    public static void registerAppsFlyerListener(final Context ctx) {
        try {
            final Activity act = (Activity) ctx;
            Log.i("djtest", "registerConversionListener");
            String firstTimeInterval = System.currentTimeMillis() + "";

            AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {

                @Override
                public void onConversionDataSuccess(final Map<String, Object> arg0) {

                    // The success event is reported before the null check, so a null payload still
                    // produces an "afConversionSuccess" event with msg null.
                    final Map<String, Object> map = new HashMap<>();
                    map.put("sFlyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(ctx));
                    map.put("msg", arg0);
                    AnalyticsReporter.getInstance().reportEvent(ctx, "afConversionSuccess", map);

                    Log.i("djtest", "onInstallConversionDataLoaded");
                    if (arg0 != null) {
                        String returnStr = "";
                        // Flattens the payload into a query-like string for the log, each pair
                        // followed by "&": {a=1, b=2} becomes "a=1&b=2&" in HashMap iteration
                        // order, and an empty map gives an empty string.
                        for (Map.Entry<String, Object> entry : arg0.entrySet()) {
                            Log.i("djtest", "key:" + entry.getKey() + "--v:" + entry.getValue());
                            returnStr += entry.getKey() + "=" + entry.getValue() + "&";
                        }
                        String timedStr = returnStr + System.currentTimeMillis();
                        TrackingHelper.noopK();
                        Log.i("djtest", "onInstallConversionDataLoaded:" + returnStr);

                    } else {
                        String t = System.currentTimeMillis() + "";
                        TrackingHelper.noopK();
                        Log.i("djtest", "onInstallConversionDataLoaded-null");
                    }

                }

                @Override
                public void onConversionDataFail(String arg0) {

                    String returnStr = "&" + arg0 + "&";
                    returnStr += System.currentTimeMillis();
                    TrackingHelper.noopK();
                    Log.i("djtest", "onInstallConversionFailure : " + arg0);

                    // Failure events carry the SDK's error text as msg instead of a map.
                    Map<String, Object> map = new HashMap<>();
                    map.put("sFlyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(ctx));
                    map.put("msg", arg0);
                    AnalyticsReporter.getInstance().reportEvent(ctx, "AF-onConversionDataFail", map);
                }

                // Fired for app-open attribution rather than install conversion; its
                // String-to-String map goes out unchanged as msg.
                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {
                    Log.i("djtest", "onAppOpenAttribution");
                    Map<String, Object> map = new HashMap<>();
                    map.put("sFlyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(ctx));
                    map.put("msg", attributionData);
                    AnalyticsReporter.getInstance().reportEvent(ctx, "AF-onAppOpenAttribution", map);
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    Log.i("djtest", "onAttributionFailure");
                    Map<String, Object> map = new HashMap<>();
                    map.put("sFlyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(ctx));
                    map.put("msg", errorMessage);
                    AnalyticsReporter.getInstance().reportEvent(ctx, "AF-onAttributionFailure", map);
                }
            };

            // The UID in each report is read through the captured ctx when the callback fires, not
            // when the listener is registered.
            AppsFlyerLib.getInstance().registerConversionListener(act, conversionDataListener);
        } catch (Exception ex) {
            LogUtil.e("getAppsflyerReturn---E:" + ex);
            String returnStr = "&" + ex.toString() + "&";
            returnStr += System.currentTimeMillis();
        }

    }

    /**
     * The registry's currency wins when it is non-blank; otherwise the configured money type is
     * used, with "UCNT" reported as "USD". Example: no registry entry and config "UCNT" gives
     * "USD"; config "EUR" gives "EUR".
     */
    private static String getMarketCurrency(Context context, String skuid) {
        LogUtil.d("getMarketMoneyType--skuid: " + skuid);
        String currencyCode = SkuPriceRegistry.getInstance().getSkuCurrency(context, skuid);
        if (StringUtil.isBlank(currencyCode)) {
            currencyCode = SyvolorConfig.getMoneyType(context);
            if (currencyCode.equals("UCNT")) {
                currencyCode = "USD";
            }
        }
        return currencyCode;
    }

    /**
     * The registry price is used as is when present. Otherwise the caller's integer amount is
     * used, divided by 100 only when the configured money type is "UCNT". Example: amount100 = 499
     * gives 4.99 with "UCNT" and 499.0 with any other type. This reads the same config as
     * getMarketCurrency, so both fall back together.
     */
    private static double getMarketPrice(Context context, int amount100, String skuid) {
        LogUtil.d("getMarketMoneyNumber--skuid: " + skuid);
        Double purchaseAmount = SkuPriceRegistry.getInstance().getSkuPrice(context, skuid);

        double getPrice2 = 0.0;

        if (purchaseAmount != null) {
            getPrice2 = (double) purchaseAmount;
        } else {
            // Going through String.valueOf and parseDouble gives the same value for an int as a
            // plain cast.
            getPrice2 = Double.parseDouble(String.valueOf(amount100));
            LogUtil.d("getMarketMoneyNumber--null: " + getPrice2);
            String currcnyType = SyvolorConfig.getMoneyType(context);
            if (currcnyType.equals("UCNT")) {
                getPrice2 = getPrice2 / 100d;
            }
        }
        return getPrice2;
    }

    /**
     * Logs a purchase from registry data only, with no config fallback, unlike the cart and
     * checkout paths. When price or currency is missing, nothing is sent to the ad SDKs; a
     * "logPurchaseFail" event records which one was null, e.g. "price_null:currencyCode_USD".
     */
    public static void logPurchaseBySku(Context ctx, String skuId) {
        LogUtil.d("logPurchase--skuid: " + skuId);

        final Double purchaseAmount = SkuPriceRegistry.getInstance().getSkuPrice(ctx, skuId);
        final String currencyCode = SkuPriceRegistry.getInstance().getSkuCurrency(ctx, skuId);

        if (purchaseAmount != null && currencyCode != null) {
            logPurchaseToFacebook(ctx, purchaseAmount, currencyCode);
        } else {
            LogUtil.d("logPurchase--" + purchaseAmount + " : " + currencyCode);
            HashMap<String, Object> map = new HashMap<>();
            map.put("reason", "price_" + purchaseAmount + ":" + "currencyCode_" + currencyCode);
            AnalyticsReporter.getInstance().reportEvent(ctx, "logPurchaseFail", map);
        }
    }

    /**
     * Sends one purchase to Firebase, Facebook and AnalyticsReporter. Firebase runs in its own try
     * so its failure does not stop the rest, and the Facebook SDK is initialized before any logger
     * is made. The Facebook step and the useJWC report share one try. An exception before the
     * report therefore also skips the AnalyticsReporter call, for example a code that
     * Currency.getInstance rejects.
     */
    public static void logPurchaseToFacebook(Context ctx, double amount, String currencyCode) {
        LogUtil.d("fBlog--logPurchase: " + amount + " : " + currencyCode);

        try {
            FirebaseAnalyticsHelper.logPurchase(ctx, amount, currencyCode);
        } catch (Exception ex) {
        }

        try {
            Log.e("djtest", "lo pu p:" + amount + "-c:" + currencyCode);
            initFacebookSdk(ctx);
            String PromoId = SyvolorConfig.getFacebookPromoAppid(ctx);
            if (SyvolorConfig.logFBev(ctx)) {

                // With a promo app id, a logger bound to it records the purchase. Without one, no
                // purchase is logged and a default logger records a package-name-prefixed marker
                // event instead. Unlike getFacebookLogger, this path builds a new logger on every
                // call.
                if (!TextUtils.isEmpty(PromoId)) {

                    AppEventsLogger logger = AppEventsLogger.newLogger(ctx, PromoId);
                    logger.logPurchase(BigDecimal.valueOf(amount),
                            Currency.getInstance(currencyCode));
                    Log.e("djtest", "lo pu p:" + amount + "-c:" + currencyCode + "-s");
                } else {
                    Log.e("djtest", "Facebook P id null");
                    AppEventsLogger logger = AppEventsLogger.newLogger(ctx);
                    logger.logEvent(ctx.getPackageName() + "FaceBookPromoIdNull");
                }
            }

            if (SyvolorConfig.useJWC(ctx)) {
                AnalyticsReporter.getInstance().reportPurchaseSucceeded(ctx, amount, currencyCode);

            }
        } catch (Exception ex) {
            Log.e("djtest", "lo pu p:" + amount + "-c:" + currencyCode +"-fail:exception:"+ex.toString());
        }


    }

    public static void noopD() {

    }

    public static void noopE() {

    }

    /**
     * Built on first use by getFacebookLogger and then reused for the life of the process; the
     * promo id setting seen on that first use stays in effect.
     */
    private static AppEventsLogger facebookLogger;

    /**
     * Initializes the Facebook SDK, then returns the cached logger, creating it on the first call.
     * With a configured promo id the logger is bound to that id. Otherwise the default logger is
     * used, and a "FaceBookPromoIdNull-:" marker with the package name is logged once, at
     * creation.
     */
    public static AppEventsLogger getFacebookLogger(Context context) {
        initFacebookSdk(context);
        if (facebookLogger == null) {
            String PromoId = SyvolorConfig.getFacebookPromoAppid(context);
            if (!TextUtils.isEmpty(PromoId)) {
                facebookLogger = AppEventsLogger.newLogger(context, PromoId);
            } else {
                facebookLogger = AppEventsLogger.newLogger(context);
                facebookLogger.logEvent("FaceBookPromoIdNull-:" + context.getPackageName());
            }
        }
        return facebookLogger;
    }


    /**
     * Reports an add-to-cart with price and currency from getMarketPrice and getMarketCurrency, so
     * PriceInt matters only when the registry has no price. The SKU sent out is the client-side id
     * from SkuPriceRegistry, not the raw SKU. The whole body sits in one try, so any failure ends
     * the remaining reports and is only logged.
     */
    public static void logAddToCart(Context context, int PriceInt, String CategoryId, String SKU) {

        try {

            final double amount = getMarketPrice(context, PriceInt, SKU);
            final String market = getMarketCurrency(context, SKU);
            String FacebookPromoId = SyvolorConfig.getFacebookPromoAppid(context);

            String sSKU = SkuPriceRegistry.getInstance().getClientSkuId(SKU);

            try {
                FirebaseAnalyticsHelper.logAddToCart(context, amount, market, sSKU);
            } catch (Exception ex) {

            }

            if (SyvolorConfig.logFBev(context)) {
                AppEventsLogger logger = getFacebookLogger(context);
                Bundle params = new Bundle();

                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, sSKU);
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, CategoryId);
                params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, market);
                Log.e("djtest", "fBlog---logEventAddToCart:finalPrice:" + amount + "-currency:" + market);
                // The price is passed as the event's value to sum, and the currency goes in
                // params.
                logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART,
                        amount,
                        params);
            }

            if (SyvolorConfig.useJWC(context)) {
                AnalyticsReporter.getInstance().reportAddedToCart(context, amount, CategoryId, market);
            }
        } catch (Exception ex) {
            Log.e("djtest", "logEventAddToCart-e:" + ex.toString());
        }


    }

    public static void noopF() {

    }

    /**
     * Reports a checkout start to Firebase, to Facebook when logFBev is on and to
     * AnalyticsReporter when useJWC is on, resolving price and currency like logAddToCart. Unlike
     * logAddToCart, the price and currency lookups run outside any try, so their exceptions reach
     * the caller.
     */
    public static void logInitiatedCheckout(Context context, String paymentType, String categoryId, int amount100, String skuid) {
        final double amount = getMarketPrice(context, amount100, skuid);
        final String currencyCode = getMarketCurrency(context, skuid);
        String clientSkuid = SkuPriceRegistry.getInstance().getClientSkuId(skuid);
        try {
            FirebaseAnalyticsHelper.logBeginCheckout(context, amount, currencyCode, clientSkuid);
        } catch (Exception ex) {

        }
        try {
            LogUtil.d("fBlog:  InitiatedCheckoutEvent--: " + amount100 + ":" + skuid);
        } catch (Exception ex) {

        }

        if (SyvolorConfig.logFBev(context)) {
            Bundle params = new Bundle();

            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, clientSkuid);
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, categoryId);
            // Every Facebook checkout event reports an item count of 1 and marks payment info as
            // available with 1.
            params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
            params.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, 1);
            params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyCode);
            getFacebookLogger(context).logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, amount, params);
        }

        if (SyvolorConfig.useJWC(context)) {
            // Price and currency are looked up again rather than reused; with unchanged registry
            // and config they equal amount and currencyCode above.
            double price = getMarketPrice(context, amount100, skuid);
            String currency = getMarketCurrency(context, skuid);

            AnalyticsReporter.getInstance().reportInitiatedCheckout(context, paymentType, categoryId, price, currency);
        }
    }

    /**
     * The registration goes to AnalyticsReporter only when useJWC is on, but to AppsFlyer through
     * AppsFlyerHelper on every call. The achievement, tutorial and level methods below follow the
     * same split.
     */
    public static void logCompleteRegistration(Context context, String method) {
        if (SyvolorConfig.useJWC(context)) {
            AnalyticsReporter.getInstance().reportRegistrationCompleted(context, method);
        }

        Map<String, Object> events = new HashMap<>();
        events.put(AFInAppEventParameterName.REGSITRATION_METHOD, method);
        AppsFlyerHelper.trackEvent(context,
                AFInAppEventType.COMPLETE_REGISTRATION,
                events);
    }

    /**
     * Content views go to Facebook when logFBev is on and to AnalyticsReporter when useJWC is on;
     * no AppsFlyer event is sent.
     */
    public static void logContentView(Context context) {
        if (SyvolorConfig.logFBev(context)) {
            getFacebookLogger(context).logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT);
        }
        if (SyvolorConfig.useJWC(context)) {
            AnalyticsReporter.getInstance().reportContentViewed(context);
        }
    }

    public static void logAchievementUnlocked(Context context, String achievement) {
        if (SyvolorConfig.useJWC(context)) {
            AnalyticsReporter.getInstance().reportAchievementUnlocked(context, achievement);
        }
        Map<String, Object> events = new HashMap<>();
        events.put(AFInAppEventParameterName.DESCRIPTION, achievement);
        AppsFlyerHelper.trackEvent(context,
                AFInAppEventType.ACHIEVEMENT_UNLOCKED,
                events);
    }

    public static void logTutorialCompletion(Context context, boolean success) {
        if (SyvolorConfig.useJWC(context)) {
            AnalyticsReporter.getInstance().reportTutorialCompleted(context, success);
        }
        Map<String, Object> events = new HashMap<>();
        // success travels as a boxed Boolean in the AppsFlyer value map.
        events.put(AFInAppEventParameterName.SUCCESS, success);
        AppsFlyerHelper.trackEvent(context,
                AFInAppEventType.TUTORIAL_COMPLETION,
                events);
    }


    public static void logLevelAchieved(Context context, String level) {
        if (SyvolorConfig.useJWC(context)) {
            AnalyticsReporter.getInstance().reportLevelAchieved(context, level);
        }
        Map<String, Object> events = new HashMap<>();
        events.put(AFInAppEventParameterName.LEVEL, level);
        AppsFlyerHelper.trackEvent(context,
                AFInAppEventType.LEVEL_ACHIEVED,
                events);
    }

    /**
     * Hands an empty Runnable to ThreadUtil2.runInNewThread. Any Throwable from scheduling, errors
     * included, is caught and logged.
     */
    public static void runEmptyTask() {
        try {
            ThreadUtil2.runInNewThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        } catch (Throwable throwable) {
            Log.e("djtest", "lo ev-e:" + throwable.toString());
        }
    }

    /**
     * Hard-coded to false, so callers never see tracking as disabled.
     */
    public static boolean isTrackingDisabled() {
        return false;
    }

    public static void noopG() {

    }

    public static void noopH() {

    }

    public static void noopI() {

    }

    public static void noopJ() {

    }

    public static void noopK() {

    }

    /**
     * Sets the application id from the account app id, then initializes with the application
     * context so no Activity reference is handed to the SDK. Once the SDK reports itself
     * initialized nothing is reapplied, so a later config change has no effect. Loggers,
     * activateApp and deep links use the separate promo app id instead.
     */
    public static void initFacebookSdk(Context ctx) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(SyvolorConfig.getFacebookAccountAppid(ctx));
            FacebookSdk.sdkInitialize(ctx.getApplicationContext());
        }
    }

    /**
     * Asks Facebook for deferred deep-link data under the promo app id and, when data arrives,
     * writes its argument bundle to the log. The handler runs later and catches its own
     * exceptions; the outer catch covers only failures of the fetch request itself.
     */
    public static void fetchDeferredDeepLink(final Context ctx) {
        try {
            String linkId = SyvolorConfig.getFacebookPromoAppid(ctx);
            String t = System.currentTimeMillis() + "";
            t += "-" + linkId;
            AppLinkData.fetchDeferredAppLinkData(ctx, linkId, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    try {

                        if (appLinkData != null) {
                            LogUtil.d(appLinkData.getArgumentBundle().toString());
                            TrackingHelper.noopK();
                        } else {
                            String t1 = System.currentTimeMillis() + "";
                            TrackingHelper.noopK();
                        }


                    } catch (Exception e) {
                        String t1 = System.currentTimeMillis() + "";
                        t1 += "-" + e.toString();
                        TrackingHelper.noopK();
                        LogUtil.e("getFaceBookDeepLinkData-e1:" + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            String t1 = System.currentTimeMillis() + "";
            t1 += "-" + e.toString();
            LogUtil.e("getFaceBookDeepLinkData-e2:" + e.toString());
        }

    }

    public static void noopM() {

    }

    public static void noopN() {

    }

    // Empty hooks, called without values: the level, mission, currency and item commands report
    // their values through AnalyticsReporter beside them.
    public static void onRoleLevelUp() {
    }

    public static void onMissionBegin() {
    }

    public static void onMissionCompleted() {
    }

    public static void onMissionFailed() {
    }

    public static void onVirtualCurrencyReward() {
    }

    public static void logItemPurchase() {
    }

    public static void logItemUse() {
    }

    public static void logCustomEvent() {
    }

    public static void onRoleLoaded() {
    }

    public static void onActivityEvent() {
    }

    /**
     * Resume timestamps in milliseconds, keyed by the Activity's toString(), which by default
     * includes the identity hash, so two instances of one class get separate entries. Entries are
     * added on resume and removed on pause.
     */
    static HashMap<String, Long> activityResumeTimes = new HashMap<>();

    /**
     * Records when the Activity became visible, then activates Facebook app-event tracking for the
     * promo app id. Activation needs a non-empty promo id, an initialized SDK and logFBev. An
     * empty promo id skips this silently, while a missing SDK or flag logs a message.
     */
    public static void onActivityResumed(Activity activity) {
        long timeResumed = System.currentTimeMillis();


        try {
            String activityName = activity.toString();
            LogUtil.e("playsdk: onResume call:" + activityName);

            if (activityResumeTimes != null) {
                if (!TextUtils.isEmpty(activityName)) {

                    // A second resume without a pause replaces the older timestamp, so the
                    // measured time counts from the latest resume.
                    if (activityResumeTimes.containsKey(activityName)) {
                        activityResumeTimes.remove(activityName);
                    }

                    activityResumeTimes.put(activityName, timeResumed);
                }
            }
        } catch (Exception e) {

        }

        try {
            String PromoId = SyvolorConfig.getFacebookPromoAppid(activity);
            if (!TextUtils.isEmpty(PromoId)) {
                if (FacebookSdk.isInitialized() && SyvolorConfig.logFBev(activity)) {
                    AppEventsLogger.activateApp(activity, PromoId);
                } else {
                    LogUtil.e("onResume---Facebook activity app---FBSDK not init");
                }
            }

        } catch (Throwable throwable) {

            throwable.printStackTrace();
        }


    }

    /**
     * Counterpart of onActivityResumed: measures how long the Activity was resumed and deactivates
     * Facebook tracking. Example: resume stored 10000 and pause at 13500 logs 3500 ms, then the
     * entry is removed so the next pair starts fresh; a pause with no stored resume logs nothing.
     * Deactivation checks only the promo id and SDK initialization, not logFBev, so it can run
     * when the resume step did not activate.
     */
    public static void onActivityPaused(Activity activity) {
        LogUtil.i("playsdk: onPause call");
        long timePaused = System.currentTimeMillis();

        try {
            String activityName = activity.toString();
            LogUtil.e("playsdk: onResume call:" + activityName);

            if (activityResumeTimes != null) {
                if (!TextUtils.isEmpty(activityName)) {

                    if (activityResumeTimes.containsKey(activityName)) {
                        // containsKey is checked first and only non-null longs are ever stored, so
                        // unboxing get never meets null here.
                        long last = activityResumeTimes.get(activityName);
                        activityResumeTimes.remove(activityName);
                        LogUtil.e("djtest-activity-last-" + activityName + "--time:" + (timePaused - last));
                    }

                }
            }
        } catch (Exception e) {

        }

        try {
            String PromoId = SyvolorConfig.getFacebookPromoAppid(activity);
            if (!TextUtils.isEmpty(PromoId)) {
                if (FacebookSdk.isInitialized()) {
                    AppEventsLogger.deactivateApp(activity, PromoId);
                } else {
                    LogUtil.e("onPause--sdkNotInit");
                }
            }

        } catch (Throwable throwable) {

            throwable.printStackTrace();
        }

    }

    /**
     * Start and stop only log; visible time comes from the resume and pause pair.
     */
    public static void onActivityStarted() {
        LogUtil.i("playsdk: onStart call");
    }

    public static void onActivityStopped() {
        LogUtil.i("playsdk: onStop call");
    }

}
