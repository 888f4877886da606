/*
 * Holds the SDK's remotely tunable settings. Each non-final static field is an in-code default,
 * and each getter reads the SharedPreferences file named by CONFIG_TAG through PrefsUtil, using
 * the key that spells the field name and falling back to that default. refreshConfigs is the write
 * path: it parses a JSON string and uses reflection over the declared fields to store a value for
 * every non-final String, int, long and boolean field in one batch. A few ids are resolved from
 * several sources in a fixed priority: the stored value, a debug-injected value, manifest
 * meta-data or asset config, then the in-code default. Within this class only
 * setDefFacebookAccountAppid assigns a static field at runtime; a refresh changes the preference
 * file, not the fields.
 */
package com.syvolor.paysdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanvevex.common.GamiDebugConfig;
import com.lanvevex.common.IPublic;
import com.lanvevex.common.util.JsonUtil;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.stone.brand.BrandConfig;
import com.stone.endpoints.UrlConfig;
import com.syvolor.debugInfo.DebugInfoStore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every member is static, so callers never need an instance. Any new non-final field of a
 * supported type is picked up by refreshConfigs automatically and persisted under its own name.
 */
final public class SyvolorConfig implements IPublic {

    //状态类key
    final public static String STATUS_SP_NAME = "gamiplay_status";
    final public static String RESOURCE_DIR_NAME = "GamiFiles";
    /**
     * Being final, DEBUG_MODE and the other constants here are skipped by refreshConfigs and
     * cannot be changed by server JSON.
     */
    final public static boolean DEBUG_MODE = false;

    /**
     * Name of the preference file that refreshConfigs fills and every getter reads. Renaming it
     * would leave values already stored under the old name unreachable.
     */
    public static final String CONFIG_TAG = "gamiGameConfig";
    public static final String GAME_TAG = "gamiGameTemValue";
    public static final String TAG = "GAMIPAYSDK";
    public static final String LastTimeFBShare = "LastTimeFBShare";

    public static final String API_VERSION = "5.2.10.04";

    /**
     * These result codes are kept as a decimal string under the CheckResourceResult key. NO_RESULT
     * (0) matches the "0" that getCheckResourceResult falls back to.
     */
    public static final int CheckResourceResult_NO_RESULT = 0;
    public static final int CheckResourceResult_NO_NETWORK = 1;
    public static final int CheckResourceResult_OK = 2;
    public static final int CheckResourceResult_DANGEROUS = 3;

    /**
     * This is a boxed Integer and it is final, so refreshConfigs ignores it on both counts.
     */
    final public static Integer STAT_NETWORK_MAX_RETRY_TIMES = 3;

    /**
     * Public and non-final, so refreshConfigs also writes a CheckIpNoNetwork key from its current
     * value.
     */
    public static boolean CheckIpNoNetwork = false;

    public static final long oneSecond_ms = 1000;
    public static final long oneMinute_ms = oneSecond_ms * 60;
    public static final long oneHour_ms = oneMinute_ms * 60;
    public static final long oneDay_ms = oneHour_ms * 24;
    public static final long oneWeek_ms = oneDay_ms * 7;
    /**
     * The spans are built from each other. A month counts as 31 days: 31 × 86,400,000 =
     * 2,678,400,000 ms, which needs the long type.
     */
    public static final long oneMonth_ms = oneDay_ms * 31;

    /**
     * canShowDebugInfo reads the stored copy. Assigning this field at runtime only changes the
     * fallback, and the value the next refreshConfigs stores when the JSON lacks the key.
     */
    public static boolean can_show_debug_info = false;
    /**
     * These are package-private but non-final, so refreshConfigs persists them exactly like the
     * private fields.
     */
    static boolean useTK = false;
    static boolean useJWC = true;
    static int log_fbev = 1;
    /**
     * The -1 default makes getEnalbeActask report false until a positive value is stored.
     */
    static int enable_actask = -1;

    /**
     * 是否启用Google Wallet支付
     */
    private static boolean enableGoogleWalletBase = false;
    /**
     * 启用Google Wallet支付所需的角色等级
     */
    private static int enableGoogleWalletRoleLevel = 15;
    /**
     * 是否启用Google Wallet支付选择界面
     */
    private static boolean enableGoogleWalletSelector = true;
    /**
     * 提示评分距离安装的天数
     */
    private static int daysUntilPrompt = 1;
    /**
     * 提示评分打开应用的次数
     */
    private static int launchesUntilPrompt = 3;
    /**
     * “稍后提醒”提示评分距离安装的天数
     */
    private static int daysUntilPromptForRemindLater = 3;
    /**
     * “稍后提醒”提示评分打开应用的次数
     */
    private static int launchesUntilPromptForRemindLater = 7;
    /**
     * 是否内嵌支付
     */
    private static int innerPayview = 0;
    /**
     * 是否显示访客界面
     */
    private static boolean enabledVisitorView = true;
    /**
     * 是否显示记住密码
     */
    private static boolean enabledRememberPsw = true;
    /**
     * Default read by getEnabledAutoLogin when the enabledAutoLogin key has not been stored.
     */
    private static boolean enabledAutoLogin = true;
    /**
     * 是否显示充值快捷窗口
     */
    private static boolean enabledPaypointShortcut = true;
    /**
     * 充值快捷窗口等待时间
     */
    private static int paypointShortcutWaitingTimes = 3;
    private static String gw_product_prefix = "cny_";
    private static String gw_publickey = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
    private static String gw_publickey_debug = "YOUR_GOOGLE_PLAY_PUBLIC_KEY_DEBUG";

    /**
     * 是否开启快速登录
     */
    private static boolean enabledQuickLogin = false;
    /**
     * 是否收集Token数据
     */
    private static int collectTk = 0;
    private static String facebookAccountAppid = "YOUR_FACEBOOK_APP_ID";
    /**
     * 是否支持facebook like功能
     */
    private static boolean enabledFacebookLike = true;
    /**
     * 是否支持facebook share功能
     */
    private static boolean enabledFacebookShare = true;

    private static boolean activelocalpush = true;
    private static String fbShareLink = "";
    private static String fbSharePicUrl = "";
    private static String fbShareName = "";
    private static String fbShareDesc = "";

    /**
     * Stored as a long, and longs are refreshed differently. When the JSON omits the key,
     * refreshConfigs keeps an earlier stored value rather than this default.
     */
    private static long fbShareInterval = SyvolorConfig.oneMinute_ms;

    private static String facebookPromoAppid = "";

    private static String gw_item_list = "";
    // 默认金额类型
    private static String moneyType = "CNY";
    /**
     * 是否开启buoy礼品卡中心功能
     */

    private static boolean buoy_giftcardcenter_enabled = false;

    /**
     * 是否启用论坛
     */
    private static boolean buoy_bbs_enabled = false;
    private static String buoy_bbs_url = "";

    private static boolean buoy_webpay_enabled = true;
    /**
     * Evaluated from UrlConfig when the class loads. refreshConfigs then offers it as the fallback
     * for buoy_webpay_redirect_url.
     */
    private static String buoy_webpay_redirect_url = UrlConfig.webpayRedirectUrl();

    private static String buoy_facebook_fans_url = "";
    /**
     * -1 serves as the "not set" marker that showFacebookFansInGame compares against. Any other
     * stored value decides that method's result directly.
     */
    private static int enable_fbfans_ingame = -1;

    /**
     * 充值界面地址
     */
    private static String buoy_paypoint_url = "";

    /**
     * 其他支付页
     */
    private static String otherpay = "";
    /**
     * 其他支付页的url;
     */
    private static String otherpayurl = "";

    private static String facebook_like_url = "";

    /**
     * 快捷充值支付方式
     */
    private static int quickpaytype = 0;

    private static String walletpn_debug = "com.gamiplay.gamiwallet.test1";
    /**
     * Expected form is a package name, optionally followed by '=' and a display name. getWalletPn
     * and getWalletName each split the stored text on '='.
     */
    private static String walletpn = "";
    private static int wallet_version = 1;

    private static String chartboostId = "";
    private static String chartboostKey = "";

    private static String appsflykey = "YOUR_APPSFLYER_DEV_KEY";
    private static boolean useSpecialMarketingInit = false;
    private static String currencyCode = "CNY";

    // 退出
    private static boolean enablequitpage = true;
    private static String quitpageurl = "";

    // 公告
    private static boolean enableannouncepage = true;
    private static String annoucepageurl = "";

    private static boolean buoy_autoexpand = true;

    // return to pay
    private static String btn_return_to_pay_url = "";
    private static boolean checkForUpdateInterval = false;

    private static int auto_login_interval_count = 3;

    private static boolean is_open_help_center = false;
    private static boolean is_open_bind_help_center = true;
    private static boolean is_open_live_chat = true;
    private static boolean is_open_fb_activity = false;
    /**
     * These public flags are still persisted by refreshConfigs, and their getters read the stored
     * copy. Once a refresh has run, writing the fields directly no longer changes what the getters
     * return.
     */
    public static boolean is_fix_black_screen = true;
    public static boolean useLineSdk = true;
    public static String dynamic_logo_imgurl = "no";
    public static String dynamic_logo_name = "";
    public static int buoyview_can_show = 1;
    public static int livechat_show_in_dialog = 0;
    public static boolean allow_send_crash = true;
    public static boolean is_open_rebate = false;
    public static boolean is_login_without_change_account = false;
    public static boolean show_ask_bind_after_notice = false;
    public static boolean all_view_in_dialog = false;

    public static String pinpointPoolId = "";
    public static String pinpointAppId = "";
    public static String gcmSenderId = "";
    public static boolean canUseFcmDoGcmWork = false;

    private static boolean isEnableRequestInstallPerm = false;
    /**
     * Default for getCrash_report_url, taken from UrlConfig at class load.
     */
    public static String crash_report_url = UrlConfig.crashDefaultReportUrl();


    private static String cs_contact = UrlConfig.emailSupport();
    private static boolean showDownPayButton = true;
    private static boolean regestWithAccount = true;

    private static boolean intelligencePCCS = true;
    /**
     * The -1 defaults are returned by getPis and getCis when nothing is stored.
     */
    private static int pis = -1;
    private static int cis = -1;

    /**
     * Not final, so refreshConfigs also stores it under the key SYVOLOR_TAG.
     */
    public static String SYVOLOR_TAG = "syvolorGameTemValue";

    private static boolean isEnableRating = false;

    private static int goRatingDays = 3;
    private static int buoy_view_width_percent = 0;
    private static int buoy_view_height_percent = 0;

    private static String lang = "tem";
    private static boolean isForce = false;
    private static boolean isSdkWindowFirst = false;

    private static boolean canUseFCM17 = true;

    private static boolean isLogScheduler = true;
    private static int schedulerTime = 1;

    private static boolean isUserFA = true;
    private static boolean isUserFALog = true;

    /**
     * getUploadleancloudlog returns this as a raw int, unlike the >0 boolean conversion used for
     * log_fbev or buoyview_can_show.
     */
    private static int enable_uploadleancloudlog = 1;

    public static String getLang(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG, "lang", lang);
    }

    public static int getPis(Context context) {
        // Logs and returns the stored pis, or -1 if it was never stored.
        int value = PrefsUtil.getInt(context, CONFIG_TAG, "pis", pis);
        LogUtil.i(" getPis-" + value);
        return value;
    }

    /**
     * Writes straight to the config file. A later refreshConfigs rewrites the pis key from the
     * JSON or the field default, because a field named pis exists.
     */
    public static void setPis(Context context, int pis) {
        LogUtil.i("set pis-" + pis);
        PrefsUtil.putInt(context, CONFIG_TAG, "pis", pis);
    }

    public static int getCis(Context context) {
        int value = PrefsUtil.getInt(context, CONFIG_TAG, "cis", cis);
        LogUtil.i("getCis-" + value);
        return value;
    }

    /**
     * Same as setPis: the cis key is also rewritten on every refresh.
     */
    public static void setCis(Context context, int cis) {
        LogUtil.i("set cis-" + cis);
        PrefsUtil.putInt(context, CONFIG_TAG, "cis", cis);
    }

    /**
     * Persists every non-final String, int, boolean and long field under its own name, asking
     * JsonUtil for the member of that name with the field's value as fallback. Final fields and
     * fields of other types are skipped. Invalid or null JSON is replaced by an empty object, so
     * the keys are then written from the defaults.
     */
    public static void refreshConfigs(Context context, String json) {
        try {
            // Runs first with every exception swallowed, so a failure in the game config never
            // stops the preference update below.
            SyvolorGameConfig.updateSyvolorGameConfig(json);
        } catch (Exception e) {

        }
        // getDeclaredFields includes private fields. get(null) needs no setAccessible because the
        // caller is this same class, and a null target works because every declared field is
        // static.
        Field[] fields = SyvolorConfig.class.getDeclaredFields();
        SharedPreferences sp = context.getSharedPreferences(CONFIG_TAG,
                Context.MODE_PRIVATE);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            // An unparsable or null string lands here, since the JSONObject constructor throws for
            // both.
            jsonObject = new JSONObject();
        }
        // Types are compared by name. Primitive classes report "int", "long" and "boolean", so a
        // boxed field such as an Integer never matches any branch.
        String stringClassName = String.class.getName();
        String intClassName = int.class.getName();
        String longClassName = long.class.getName();
        String boolClassName = boolean.class.getName();
        // One editor collects every write, so all keys land together at commit.
        SharedPreferences.Editor editor = sp.edit();
        // The language does not fix the order of getDeclaredFields. The order is irrelevant here
        // because each field maps to exactly one key.
        for (Field field : fields) {
            // Constants are never persisted, which keeps keys like CONFIG_TAG and API_VERSION out
            // of the file.
            if (Modifier.isFinal(field.getModifiers())) {
                continue;
            }
            // The field name becomes the preference key verbatim, so a getter must use the
            // identical string, e.g. "enabledQuickLogin", to see refreshed values.
            String fieldTypeName = field.getType().getName();
            String fieldName = field.getName();
            if (stringClassName.equals(fieldTypeName)) {
                try {
                    String v = (String) field.get(null);
                    // Example: moneyType is looked up with "CNY" as the fallback, so a JSON member
                    // "USD" is what gets stored when JsonUtil finds it.
                    v = JsonUtil.optString(jsonObject, field.getName(), v);
                    editor.putString(fieldName, v);
                } catch (IllegalAccessException e) {
                    LogUtil.e(e);
                } catch (IllegalArgumentException e) {
                    LogUtil.e(e);
                }

            } else if (intClassName.equals(fieldTypeName)) {
                try {
                    int v = field.getInt(null);
                    // Example: enableGoogleWalletRoleLevel is looked up with 15 as the fallback,
                    // so a JSON value of 20 replaces it in the file.
                    v = JsonUtil.optInt(jsonObject, field.getName(), v);
                    editor.putInt(fieldName, v);
                } catch (IllegalAccessException e) {
                    LogUtil.e(e);
                } catch (IllegalArgumentException e) {
                    LogUtil.e(e);
                }

            } else if (boolClassName.equals(fieldTypeName)) {
                try {
                    // Booleans follow the same pattern, using the field's compiled default as the
                    // fallback.
                    boolean v = field.getBoolean(null);
                    v = JsonUtil.optBoolean(jsonObject, field.getName(), v);
                    editor.putBoolean(fieldName, v);
                } catch (IllegalAccessException e) {
                    LogUtil.e(e);
                } catch (IllegalArgumentException e) {
                    LogUtil.e(e);
                }
            } else if (longClassName.equals(fieldTypeName)) {
                try {
                    // Longs differ from the other types: the fallback is the value already in the
                    // file, or the field default if none is stored. Example: fbShareInterval
                    // stored as 120000 stays 120000 when the JSON omits it.
                    long v = sp.getLong(fieldName, field.getLong(null));
                    v = JsonUtil.optLong(jsonObject, field.getName(), v);
                    editor.putLong(fieldName, v);
                } catch (IllegalAccessException e) {
                    LogUtil.e(e);
                } catch (IllegalArgumentException e) {
                    LogUtil.e(e);
                }

            }
        }
        // commit writes synchronously, so getters reading CONFIG_TAG after this method returns see
        // the refreshed values.
        editor.commit();
    }

    public static void refreshDynamicConfigs(Context context, String json) {
        // Delegates unchanged, so both entry points update the same file in the same way.
        refreshConfigs(context, json);
    }

    public static boolean getEnableGoogleWalletBase(Context context) {
        // Like most getters below, returns the stored value for the key matching the field name,
        // or the in-code default when nothing is stored.
        return PrefsUtil.getBoolean(context, CONFIG_TAG,
                "enableGoogleWalletBase", enableGoogleWalletBase);
    }

    public static int getEnableGoogleWalletRoleLevel(Context context) {
        return PrefsUtil.getInt(context, CONFIG_TAG,
                "enableGoogleWalletRoleLevel", enableGoogleWalletRoleLevel);
    }

    public static boolean getEnableGoogleWalletSelector(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG,
                "enableGoogleWalletSelector", enableGoogleWalletSelector);
    }

    public static int getDaysUntilPrompt(Context context) {
        return PrefsUtil.getInt(context, CONFIG_TAG, "daysUntilPrompt",
                daysUntilPrompt);
    }

    public static int getLaunchesUntilPrompt(Context context) {
        return PrefsUtil.getInt(context, CONFIG_TAG, "launchesUntilPrompt",
                launchesUntilPrompt);
    }

    public static int getDaysUntilPromptForRemindLater(Context context) {
        return PrefsUtil.getInt(context, CONFIG_TAG,
                "daysUntilPromptForRemindLater", daysUntilPromptForRemindLater);
    }

    public static int getLaunchesUntilPromptForRemindLater(Context context) {
        return PrefsUtil.getInt(context, CONFIG_TAG,
                "launchesUntilPromptForRemindLater",
                launchesUntilPromptForRemindLater);
    }

    public static int getInnerPayview(Context context) {
        // Returned as a raw int; this method applies no range check or boolean conversion.
        return PrefsUtil.getInt(context, CONFIG_TAG, "innerPayview",
                innerPayview);
    }

    public static boolean getEnabledVisitorView(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG, "enabledVisitorView",
                enabledVisitorView);
    }

    public static boolean getactivelocalpush(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG, "activelocalpush",
                activelocalpush);
    }

    public static boolean getEnabledRememberPsw(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG, "enabledRememberPsw",
                enabledRememberPsw);
    }

    public static boolean getEnabledAutoLogin(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG, "enabledAutoLogin",
                enabledAutoLogin);
    }

    public static boolean getEnabledPaypointShortcut(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG,
                "enabledPaypointShortcut", enabledPaypointShortcut);
    }

    public static int getPaypointShortcutWaitingTimes(Context context) {
        return PrefsUtil.getInt(context, CONFIG_TAG,
                "paypointShortcutWaitingTimes", paypointShortcutWaitingTimes);
    }

    public static String getGwProductPrefix(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG, "gw_product_prefix",
                gw_product_prefix);
    }

    public static String getGwPublickey(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG, "gw_publickey",
                gw_publickey);
    }

    public static boolean getEnabledQuickLogin(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG, "enabledQuickLogin",
                enabledQuickLogin);
    }

    public static int getCollectTk(Context context) {
        // Returned as a raw int with default 0.
        return PrefsUtil.getInt(context, CONFIG_TAG, "collectTk", collectTk);
    }

    public static void setFacebookAccountAppid(Context context, String appid) {
        // Stores the highest-priority source read by getFacebookAccountAppid. Since a field with
        // this exact name exists, refreshConfigs also rewrites this key.
        PrefsUtil.putString(context, CONFIG_TAG, "facebookAccountAppid", appid);
    }

    public static void setDefFacebookAccountAppid(String appid) {
        // Changes only the in-memory, lowest-priority fallback. If called before a refresh, it is
        // also what refreshConfigs offers as the fallback for this key.
        facebookAccountAppid = appid;
    }

    public static String getFacebookAccountAppid(Context context) {
        // Picks the first non-empty of: the stored value, the debug-injected "facebookid", the
        // manifest or asset id, then the in-code default. All sources are read before choosing, so
        // every call queries the package manager.
        String injectFacebookAccountId = GamiDebugConfig.getDebugConfig(context,"facebookid",null);
        String onlineFacebookAccountId = PrefsUtil.getString(context, CONFIG_TAG, "facebookAccountAppid", null);
        String AndroidManiFestFacebookAccountId = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // A missing meta-data bundle or missing key falls back to AssetConfig. An exception
            // during lookup leaves the previous value of the manifest candidate in place.
            if (metaData == null || !metaData.containsKey("GAMI_PAYSDK_FACEBOOKLOGINID")) {
                LogUtil.d("fb-la: use unitecell");
                AndroidManiFestFacebookAccountId = AssetConfig.getString(AssetConfig.ConfigKey.KEY_FB_LOGIN_ID, context);
            } else {
                // Concatenating with "" turns a null meta-data value into the text "null", whose
                // substring(4) is empty, so that case falls through to the default.
                AndroidManiFestFacebookAccountId = ""
                        + metaData.get("GAMI_PAYSDK_FACEBOOKLOGINID");
                // Drops the first four characters, e.g. "abcd1234" becomes "1234". A value shorter
                // than four characters throws; the catch keeps the unsliced text assigned just
                // above.
                AndroidManiFestFacebookAccountId = AndroidManiFestFacebookAccountId
                        .substring(4, AndroidManiFestFacebookAccountId.length());

            }
        } catch (Exception e) {
            LogUtil.d("fb-la:nulle:" + e.toString());
        }
        Log.d("setest","getFacebookAccountAppid, injectFacebookAccountId: " +
                injectFacebookAccountId+", onlineFacebookAccountId: "+onlineFacebookAccountId
                +", AndroidManiFestFacebookAccountId: " +AndroidManiFestFacebookAccountId
                +", defFacebookAccountAppid: " + facebookAccountAppid);
        String target;
        // TextUtils.isEmpty treats null and "" alike, so an empty stored value yields to the next
        // source.
        if (!TextUtils.isEmpty(onlineFacebookAccountId)) {
            target = onlineFacebookAccountId;
            LogUtil.d("fb-lo:" + target);
        } else if (!TextUtils.isEmpty(injectFacebookAccountId)) {
            target = injectFacebookAccountId;
            LogUtil.d("fb-li:" + target);
        } else if (!TextUtils.isEmpty(AndroidManiFestFacebookAccountId)) {
            target = AndroidManiFestFacebookAccountId;
            LogUtil.d("fb-la:" + target);
        } else {
            target = facebookAccountAppid;
            LogUtil.d("fb-ld:" + target);
        }
        return target;
    }

    //begin===========资源文件检测相关==================
    public static boolean NeedToCheckResource(Context thiz){
        // True only when the debug config value is exactly "1"; null, empty or any other text
        // gives false.
        final String resourceName = "needtocheckresource";
        boolean needToCheck = false;
        String injectNeedToCheck = GamiDebugConfig.getDebugConfig(thiz,resourceName,null);
        if(!TextUtils.isEmpty(injectNeedToCheck) && injectNeedToCheck.equals("1")){
            LogUtil.d("ntc-in:"+injectNeedToCheck);
            needToCheck = true;
        }
        return needToCheck;
    }

    public static boolean ShowRealResource(Context thiz){
        // Reads the debug key "showreadresource" and likewise returns true only for "1".
        final String resourceName = "showreadresource";
        boolean needToDeleteRealResourceFile = false;
        String injectNeedToDelete = GamiDebugConfig.getDebugConfig(thiz,resourceName,null);
        if(!TextUtils.isEmpty(injectNeedToDelete) && injectNeedToDelete.equals("1")){
            LogUtil.d("srr-in:"+injectNeedToDelete);
            needToDeleteRealResourceFile = true;
        }
        return needToDeleteRealResourceFile;
    }


    public static int getCheckResourceResult(Context context) {
        // Stored as text, and a missing key gives "0" (NO_RESULT). A stored string that is not a
        // decimal integer makes parseInt throw NumberFormatException, which reaches the caller.
        String playTypeString = PrefsUtil.getString(context, CONFIG_TAG, "CheckResourceResult", "0");
        LogUtil.e("getCheckResourceResult---------"+playTypeString);
        int type = Integer.parseInt(playTypeString);
        LogUtil.e("getCheckResourceResult:"+type);
        return type;
    }

    /**
     * 检测是否需要检测或者检测无异常
     */
    public static boolean checkResourceOk(Context thiz){
        // Example: with the check switched on and a stored result of 3 (DANGEROUS), this returns
        // false. With the check off, the short-circuit means the stored result is never read.
        return !NeedToCheckResource(thiz) || getCheckResourceResult(thiz) == CheckResourceResult_OK;
    }

    public static boolean setCheckResourceResult(Context context,int checkResourceResult) {
        LogUtil.e("setCheckResourceResult:"+String.valueOf(checkResourceResult));
        // Returns PrefsUtil's write result. refreshConfigs never touches this key, since no field
        // carries its name.
        return PrefsUtil.putString(context, CONFIG_TAG, "CheckResourceResult", String.valueOf(checkResourceResult));
    }
    //end ===========资源文件检测相关==================



    public static String getFacebookPromoAppid(Context context) {
        // Uses the same priority as getFacebookAccountAppid, with debug key "facebookpromoid" and
        // meta-data "GAMI_PAYSDK_FACEBOOKPROMOID". Here the manifest candidate starts as null,
        // which isEmpty also treats as absent.
        String injectPromoAppId = GamiDebugConfig.getDebugConfig(context,"facebookpromoid",null);
        String onlinePromoAppId = PrefsUtil.getString(context, CONFIG_TAG, "facebookPromoAppid", null);
        String AndroidManifestPromoAppId = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData == null || !metaData.containsKey("GAMI_PAYSDK_FACEBOOKPROMOID")) {
                LogUtil.d("fb-apa:use unitecell");
                AndroidManifestPromoAppId = AssetConfig.getString(AssetConfig.ConfigKey.KEY_FB_PROMTE_ID, context);
            } else {
                AndroidManifestPromoAppId = ""
                        + metaData.get("GAMI_PAYSDK_FACEBOOKPROMOID");
                // Same four-character strip. On a shorter value the exception leaves the unsliced
                // string from the line above.
                AndroidManifestPromoAppId = AndroidManifestPromoAppId
                        .substring(4, AndroidManifestPromoAppId.length());
            }
        } catch (Exception e) {
            LogUtil.d("fb-apa:nulle:" + e.toString());
        }
        String target;
        if (!TextUtils.isEmpty(onlinePromoAppId)) {
            target = onlinePromoAppId;
            LogUtil.d("fb-apo:" + target);
        } else if (!TextUtils.isEmpty(injectPromoAppId)) {
            target = injectPromoAppId;
            LogUtil.d("fb-api:" + target);
        } else if(!TextUtils.isEmpty(AndroidManifestPromoAppId)) {
            target = AndroidManifestPromoAppId;
            LogUtil.d("fb-apa:" + target);
        }else{
            target = facebookPromoAppid;
            LogUtil.d("fb-apd:" + target);
        }
        return target;
    }

    public static String getGwItemList(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG, "gw_item_list",
                gw_item_list);
    }

    public static String getMoneyType(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG, "moneyType", moneyType);
    }

    public static boolean getBuoyGiftcardcenterEnabled(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG,
                "buoy_giftcardcenter_enabled", buoy_giftcardcenter_enabled);
    }

    public static boolean getBuoyBbsEnabled(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG, "buoy_bbs_enabled",
                buoy_bbs_enabled);
    }

    public static boolean getCheckForUpdateInterval(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG,
                "checkForUpdateInterval", checkForUpdateInterval);
    }

    public static String getBuoyBbsUrl(Context context) {
        return PrefsUtil
                .getString(context, CONFIG_TAG, "buoy_bbs_url", buoy_bbs_url);
    }

    public static boolean getBuoyWebpayEnabled(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG,
                "buoy_webpay_enabled", buoy_webpay_enabled);
    }

    public static String getBuoyWebpayRedirectUrl(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG,
                "buoy_webpay_redirect_url", buoy_webpay_redirect_url);
    }

    public static String getBuoyFacebookFansUrl(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG,
                "buoy_facebook_fans_url", buoy_facebook_fans_url);
    }

    public static boolean isBuoyFacebookFansOpen(Context context) {
        String url = getBuoyFacebookFansUrl(context);
        // Blank text or the literal text "null" counts as closed, e.g. "  " and "null" both give
        // false.
        return (url != null && url.trim().length() != 0 && !"null".equals(url));
    }

    public static boolean showFacebookFansInGame(Context context) {
        boolean isFans = false;
        int enable = PrefsUtil.getInt(context, SyvolorConfig.CONFIG_TAG,
                "enable_fbfans_ingame", SyvolorConfig.enable_fbfans_ingame);
        // A stored value equal to the -1 marker means unset, so the URL decides. Otherwise the
        // number decides: stored 0 gives false even with a URL, and stored 2 gives true.
        if (enable != enable_fbfans_ingame) {
            isFans = (enable > 0);
        } else {
            isFans = isBuoyFacebookFansOpen(context);
        }
        return isFans;
    }

    public static String getBuoyPaypointUrl(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG, "buoy_paypoint_url",
                buoy_paypoint_url);
    }

    public static String getOtherpay(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG, "otherpay", otherpay);
    }

    public static String getOtherpayurl(Context context) {
        return PrefsUtil
                .getString(context, CONFIG_TAG, "otherpayurl", otherpayurl);
    }

    public static String getFacebookLikeUrl(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG, "facebook_like_url",
                facebook_like_url);
    }

    public static String getQuickpaytype(Context context) {
        // Converts the stored int to text, e.g. 0 becomes "0".
        return String.valueOf(PrefsUtil.getInt(context, CONFIG_TAG,
                "quickpaytype", quickpaytype));
    }

    public static String getWalletPn(Context context) {
        // Keeps the text before the first '=', e.g. "a.b.c=Wallet" gives "a.b.c". With no '=' the
        // whole value is returned.
        return PrefsUtil.getString(context, CONFIG_TAG, "walletpn", walletpn)
                .split("=")[0];
    }

    public static int getWalletVersion(Context context) {
        return PrefsUtil.getInt(context, CONFIG_TAG, "wallet_version",
                wallet_version);
    }

    public static String getChartboostId(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG, "chartboostId",
                chartboostId);
    }

    public static String getChartboostKey(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG, "chartboostKey",
                chartboostKey);
    }

    public static String getAppsflykey(Context context) {
        // Priority is the stored value, then the debug-injected "appsflyid", then the PaySdkConfig
        // dev key, then the in-code default.
        String injectAppsFlyId = GamiDebugConfig.getDebugConfig(context,"appsflyid",null);
        String onlineAppsFlyerKey = PrefsUtil.getString(context, CONFIG_TAG, "appsflykey", null);
        String AndroidManifestAppsKey = null;
        if(TextUtils.isEmpty(onlineAppsFlyerKey)){
            if(!TextUtils.isEmpty(injectAppsFlyId)){
                AndroidManifestAppsKey = injectAppsFlyId;
            }else{
                AndroidManifestAppsKey = PaySdkConfig.getInstance(context).getAfDevKey();
                if(TextUtils.isEmpty(AndroidManifestAppsKey)){
                    AndroidManifestAppsKey = appsflykey;
                }
            }
        }else{
            AndroidManifestAppsKey = onlineAppsFlyerKey;
        }
        return AndroidManifestAppsKey;
    }

    public static String getCurrencyCode(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG, "currencyCode",
                currencyCode);
    }

    public static boolean useTK(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG, "useTK", useTK);
    }

    public static boolean useJWC(Context context) {
        return PrefsUtil.getBoolean(context, SyvolorConfig.CONFIG_TAG, "useJWC", useJWC);
    }

    public static boolean logFBev(Context context) {
        // Positive means on. The default 1 gives true, while a stored 0 or negative value gives
        // false.
        int value = PrefsUtil.getInt(context, CONFIG_TAG, "log_fbev", log_fbev);
        return value > 0;
    }

    public static boolean getEnalbeActask(Context context) {
        // The default -1 gives false until a positive int is stored.
        int value = PrefsUtil.getInt(context, CONFIG_TAG, "enable_actask",
                enable_actask);
        return value > 0;
    }

    public static boolean getEnablequitpage(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG, "enablequitpage",
                enablequitpage);
    }

    public static String getQuitpageurl(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG, "quitpageurl",
                quitpageurl);
    }

    public static boolean getEnableannouncepage(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG, "enableannouncepage",
                enableannouncepage);
    }

    public static String getAnnoucepageurl(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG, "annoucepageurl",
                annoucepageurl);
    }

    public static boolean getBuoyAutoexpand(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG, "buoy_autoexpand",
                buoy_autoexpand);
    }

    public static String getBtnReturnToPayUrl(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG,
                "btn_return_to_pay_url", btn_return_to_pay_url);
    }

    public static int getAutoLoginIntervalCount(Context context) {
        return PrefsUtil.getInt(context, CONFIG_TAG,
                "auto_login_interval_count", auto_login_interval_count);
    }

    public static boolean getIsOpenHelpCenter(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG, "is_open_help_center",
                is_open_help_center);
    }

    public static boolean getIsOpenBindHelpCenter(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG,
                "is_open_bind_help_center", is_open_bind_help_center);
    }

    public static boolean getIsFacebookLikeEnable(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG, "enabledFacebookLike",
                enabledFacebookLike);
    }

    public static boolean getIsFacebookShareEnable(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG,
                "enabledFacebookShare", enabledFacebookShare);
    }

    public static String getFbShareLink(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG, "fbShareLink",
                fbShareLink);
    }

    public static String getFbShareDesc(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG, "fbShareDesc",
                fbShareDesc);
    }

    public static String getFbShareName(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG, "fbShareName",
                fbShareName);
    }

    public static String getFbSharePicUrl(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG, "fbSharePicUrl",
                fbSharePicUrl);
    }

    public static boolean getIsFixBlackScreen(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG, "is_fix_black_screen",
                is_fix_black_screen);
    }

    public static String getCsContact(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG, "cs_contact",
                cs_contact);
    }

    public static boolean isHelpCenterOpen(Context context) {
        // Reads the same key and default as getIsOpenHelpCenter, so both always return the same
        // value.
        return PrefsUtil.getBoolean(context, CONFIG_TAG, "is_open_help_center",
                is_open_help_center);
    }

    public static long getFbShareInterval(Context context) {
        // Milliseconds: one minute (60000) unless a stored long exists.
        return PrefsUtil.getLong(context, CONFIG_TAG, "fbShareInterval",
                fbShareInterval);
    }

    public static boolean isLiveChatOpen(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG, "is_open_live_chat",
                is_open_live_chat);
    }

    public static boolean isFBActivityOpen(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG, "is_open_fb_activity",
                is_open_fb_activity);
    }

    public static boolean isRebateOpen(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG, "is_open_rebate",
                is_open_rebate);
    }

    public static boolean isLoginWithoutChangeAccount(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG,
                "is_login_without_change_account", is_login_without_change_account);
    }

    public static boolean isShowAskBindAfterNotice(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG,
                "show_ask_bind_after_notice", show_ask_bind_after_notice);
    }

    public static boolean isCanUseFcmDoGcmWork(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG, "canUseFcmDoGcmWork", canUseFcmDoGcmWork);
    }

    public static boolean isEnableRequestInstallPerm(Context context){
        return PrefsUtil.getBoolean(context,CONFIG_TAG,"isEnableRequestInstallPerm",isEnableRequestInstallPerm);
    }

    public static boolean isAllViewInDialog(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG,
                "all_view_in_dialog", all_view_in_dialog);
    }

    public static boolean canShowDebugInfo(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG, "can_show_debug_info", can_show_debug_info);
    }

    public static boolean setRebateOpen(Context context, boolean open) {
        // Direct write. A later refreshConfigs replaces it because the key matches the
        // is_open_rebate field.
        return PrefsUtil.putBoolean(context, CONFIG_TAG, "is_open_rebate",
                open);
    }

    public static boolean getShowDownPayButton(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG, "showDownPayButton",
                showDownPayButton);
    }

    public static boolean getRegestWithAccount(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG, "regestWithAccount",
                regestWithAccount);
    }

    public static boolean getIntelligencePCCS(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG, "intelligencePCCS",
                intelligencePCCS);
    }

    public static boolean getUseSpecialMarketingInit(Context context) {
        // Reads only the debug config, not the preference file or the useSpecialMarketingInit
        // field. parseBoolean returns true only for "true" in any letter case, and false for null
        // or any other text.
        return Boolean.parseBoolean(GamiDebugConfig.getDebugConfig(context,"usespecialinit","false"));
    }

    public static boolean getLineSdkEnable(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG,
                "useLineSdk", useLineSdk);
    }

    public static int getUploadleancloudlog(Context context) {
        return PrefsUtil.getInt(context, CONFIG_TAG, "enable_uploadleancloudlog", enable_uploadleancloudlog);
    }

    public static String getWalletName(Context context) {
        // The text after the first '=' is returned, e.g. "a.b.c=Wallet" gives "Wallet", and with
        // more than one '=' only the second segment is used. Without '=', BrandConfig.walletName
        // is returned.
        String[] model = PrefsUtil.getString(context, CONFIG_TAG, "walletpn", walletpn).split("=");
        if (model.length > 1) {
            return model[1];
        }
        return BrandConfig.walletName;
    }

    public static String getDynamicLogoURL(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG,
                "dynamic_logo_imgurl", dynamic_logo_imgurl);
    }

    public static boolean isBuoyview_can_show(Context context) {
        // Uses a >0 check: the default 1 shows the view, and 0 or a negative value hides it.
        int can = PrefsUtil.getInt(context, CONFIG_TAG,
                "buoyview_can_show", buoyview_can_show);

        return (can > 0);
    }

    public static String getDynamic_logo_name(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG,
                "dynamic_logo_name", dynamic_logo_name);
    }

    public static boolean isLivechat_show_in_dialog(Context context) {
        // The default 0 gives false; any positive stored value gives true.
        int is = PrefsUtil.getInt(context, CONFIG_TAG,
                "livechat_show_in_dialog", livechat_show_in_dialog);

        return (is > 0);
    }

    public static boolean isAllow_send_crash(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG,
                "allow_send_crash", allow_send_crash);
    }

    public static String getCrash_report_url(Context context) {
        // When DebugInfoStore reports the last-start log switch on, a fixed in-code endpoint
        // replaces the configured one.
        if(DebugInfoStore.isLastStartLogEnabled(context)){
            return "http://192.168.0.143:8080/tetRedate/testReportCrash";
        }
        return PrefsUtil.getString(context, CONFIG_TAG,
                "crash_report_url", crash_report_url);
    }

    public static Map<String, String> getIngameOnlineParams(Context context) {
        // Builds a two-entry map whose values are "true" or "false" texts, keyed by the setting
        // names. Each call re-reads the preference file.
        Map<String, String>  params = new HashMap<>();

        Boolean attention = getEnalbeActask(context);
        String attentionS = Boolean.toString(attention.booleanValue());
        params.put("enable_actask", attentionS);


        boolean isFans = showFacebookFansInGame(context);
        String isFansS = Boolean.toString(isFans);
        params.put("enable_fbfans_ingame", isFansS);

        return params;
    }

    public static String getPinpointPoolId(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG, "pinpointPoolId", pinpointPoolId);
    }

    public static String getPinpointAppId(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG, "pinpointAppId", pinpointAppId);
    }

    public static String getGcmSenderId(Context context) {
        return PrefsUtil.getString(context, CONFIG_TAG, "gcmSenderId", gcmSenderId);
    }

    public static boolean getIsEnableRating(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG, "isEnableRating", isEnableRating);
    }

    public static int getGoRatingDay(Context context) {
        return PrefsUtil.getInt(context, SyvolorConfig.CONFIG_TAG,"goRatingDays", goRatingDays);
    }

    public static int getBuoyview_width_percent(Context context) {
        // Stored as a plain int with default 0; this method applies no range check.
        return PrefsUtil.getInt(context, SyvolorConfig.CONFIG_TAG, "buoy_view_width_percent", buoy_view_width_percent);
    }

    public static int getBuoyview_height_percent(Context context) {
        return PrefsUtil.getInt(context, SyvolorConfig.CONFIG_TAG, "buoy_view_height_percent", buoy_view_height_percent);
    }

    public static boolean getIsForce(Context context) {
        return PrefsUtil.getBoolean(context, SyvolorConfig.CONFIG_TAG, "isForce", isForce);
    }

    public static boolean getIsSdkWindowFirst(Context context) {
        return PrefsUtil.getBoolean(context, SyvolorConfig.CONFIG_TAG, "isSdkWindowFirst", isSdkWindowFirst);
    }

    public static boolean canUseFCM17(Context context) {
        return PrefsUtil.getBoolean(context, SyvolorConfig.CONFIG_TAG, "canUseFCM17", canUseFCM17);
    }

    public static boolean isLogScheduler(Context context) {
        return PrefsUtil.getBoolean(context, SyvolorConfig.CONFIG_TAG, "isLogScheduler", isLogScheduler);
    }

    public static int getSchedulerTime(Context context) {
        return PrefsUtil.getInt(context, SyvolorConfig.CONFIG_TAG,"schedulerTime", schedulerTime);
    }

    public static boolean isUserFA(Context context) {
        return PrefsUtil.getBoolean(context, CONFIG_TAG, "isUserFA", isUserFA);
    }

    public static boolean isLogFA(Context context) {
        // The key is isUserFALog, not the method name. It must stay equal to the field name for
        // refreshConfigs to update it.
        return PrefsUtil.getBoolean(context, CONFIG_TAG, "isUserFALog", isUserFALog);
    }

}
