/*
 * Resolves the SDK's startup identifiers (cpid, gameid, channel, test mode, exNet, original
 * package name, line channel and auth scheme, a dev key) and several feature flags. When
 * MergeVersionManager.isUniteCell() is true it reads them from ConfigurationUtil; otherwise it
 * reads the app's manifest meta-data and falls back to ConfigurationUtil. A debug
 * SharedPreferences entry "channelid", when non-empty, overrides the channel. The instance fields
 * are filled once by initConstants, guarded by the volatile hasInit flag and a lock on the
 * singleton, so getInstance or publicInitConstants must run with a Context before the instance
 * getters return meaningful values. The static lookups re-read their sources on every call and
 * never touch the shared fields.
 */
package com.lanvevex.paysdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.stone.paysdk.version.MergeVersionManager;
import com.syvolor.paysdk.config.ConfigurationUtil;
import com.syvolor.paysdk.config.ConfigurationUtil.ConfigName;

public class AndroidManifestConstants {

    /**
     * Filled by initConstants; cpid, gameid and channel must end up non-blank for init to succeed,
     * while lineChannel and lineAuthScheme stay null unless the manifest bundle carries their
     * keys.
     */
    private String cpid;
    private String gameid;
    private String channel;
    /**
     * Starts false so isTestMode() can unbox it even before init; only the manifest branch of
     * initConstants can set it to true.
     */
    private Boolean isTestMode = false;
    private Boolean exNet;
    private String originPackageName;
    private Object lineChannel;
    private Object lineAuthScheme;
    private String afDevKey;

    // set this flag to true after init
    private static volatile boolean hasInit = false;

    private static String preferencesName = "GamiplayDebugConfig";

    /**
     * 获取调试模式配置
     */
    public static String getDebugConfig(Context context, String key, String defVal) {
        // Reads a preferences file opened in private mode and returns defVal when the key is
        // absent; every caller here passes null and tests the result with TextUtils.isEmpty.
        SharedPreferences sp = context.getSharedPreferences(preferencesName, context.MODE_PRIVATE);
        return sp.getString(key, defVal);
    }

    /**
     * Created eagerly at class load and also used as the monitor for initialization, so
     * getInstance and initConstants serialize on the same lock.
     */
    private static final AndroidManifestConstants instance = new AndroidManifestConstants();

    private AndroidManifestConstants() {

    }

    public boolean isTestMode() {
        return this.isTestMode;
    }

    /**
     * get instance of AndroidManifestConstants
     *
     * @throws RuntimeException when has not init AndroidManifestConstants
     *                          with Context
     */
    public static AndroidManifestConstants getInstance(Context context) {
        // Once hasInit is set, this returns without locking. Otherwise it locks, re-checks and
        // initializes, so the first caller must pass a non-null context; after init a null context
        // is fine. initConstants takes the same monitor again, which Java permits because monitors
        // are reentrant.
        if (hasInit) {
            return instance;
        } else {
            synchronized (instance) {
                if (!hasInit) {
                    if (context == null) {
                        throw new RuntimeException("has not init AndroidManifestConstants");
                    } else {
                        instance.initConstants(context);
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Returns whatever init stored, null before init; this getter never triggers init itself.
     */
    public String getCpid() {
        LogUtil.d("SDK_config getCpid:" + cpid);
        return cpid;
    }

    /**
     * Logs only "***" or null, so the key value never reaches the log.
     */
    public String getAfDevKey() {
        LogUtil.d("SDK_config getAfDevKey:" + (afDevKey != null ? "***" : null));
        return afDevKey;
    }

    /**
     * The context argument is ignored; the result is the same as getCpid().
     */
    public String getCpid(Context context) {
        LogUtil.d("SDK_config getCpid:" + cpid);
        return cpid;
    }

    public String getGameid() {
        LogUtil.d("SDK_config getGameid:" + gameid);
        return gameid;
    }

    /**
     * The context argument is ignored; the result is the same as getGameid().
     */
    public String getGameid(Context context) {
        LogUtil.d("SDK_config getGameid:" + gameid);
        return gameid;
    }

    /**
     * Returns the cached field without re-resolving, unlike getChannel(Context).
     */
    public String getChannel() {
        LogUtil.d("SDK_config getChannel:" + channel);
        return channel;
    }

    /**
     * 获取渠道号，调试配置中的渠道号优先
     */
    public String getChannel(Context context) {
        // Re-resolves only while the cached channel is blank, and writes the result back into the
        // shared field, so later calls skip the lookup. Example: with debug entry "7" present,
        // channel becomes "7" whatever GAMI_PAYSDK_CHANNEL or the config holds.
        if (StringUtil.isBlank(channel)) {
            try {
                // 第一步 从调试配置读取 ChannelId
                String injectchannelId = getDebugConfig(context, "channelid", null);
                if (MergeVersionManager.isUniteCell()) {
                    if (TextUtils.isEmpty(injectchannelId)) {
                        channel = ConfigurationUtil.getStringConfig(ConfigName.KEY_CHANNEL_ID, context);
                    } else {
                        channel = injectchannelId;
                    }
                } else {
                    // When the manifest has no meta-data bundle, channel stays blank here and the
                    // fallback below supplies it.
                    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle bundle = ai.metaData;
                    if (bundle != null) {
                        if (TextUtils.isEmpty(injectchannelId)) {
                            channel = bundle.getString("GAMI_PAYSDK_CHANNEL");
                        } else {
                            channel = injectchannelId;
                        }
                    }

                }

                // Covers a manifest that lacks the channel key; on the isUniteCell() path this
                // repeats the same config read.
                if (StringUtil.isBlank(channel)) {
                    if (TextUtils.isEmpty(injectchannelId)) {
                        channel = ConfigurationUtil.getStringConfig(ConfigName.KEY_CHANNEL_ID, context);
                    } else {
                        channel = injectchannelId;
                    }
                }

            } catch (Exception e) {
                // A failed package lookup is only logged, and the method then returns the
                // still-blank cached channel.
                LogUtil.e("AndroidMainfest-channelid=null:" + e.toString());
            }
        }
        LogUtil.d("SDK_config getChannel:" + channel);
        return channel;
    }

    /**
     * 获取资源状态，整合版OR独立版 默认为整合版资源处理
     */
    public static String getResourceState(Context context) {

        // Starts at the integrated value, so a thrown exception or an empty result from every
        // source yields "integate".
        String resState = VAL_PAYSDK_RES_STATE_INTEGATE;
        try {
            String state = "";

            if (MergeVersionManager.isUniteCell()) {
                state = ConfigurationUtil.getStringConfig(ConfigName.KEY_RES_STATE, context);

            } else {

                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                if (bundle != null && bundle.containsKey(META_PAYSDK_RES_STATE)) {
                    state = bundle.getString(META_PAYSDK_RES_STATE);
                }
            }

            // A manifest without the key, or with an empty value, falls back to config; if config
            // is also empty, resState keeps its default.
            if (StringUtil.isBlank(state)) {
                state = ConfigurationUtil.getStringConfig(ConfigName.KEY_RES_STATE, context);
            }

            if (!TextUtils.isEmpty(state)) {
                resState = state;
            }

        } catch (Exception e) {
            LogUtil.e("AndroidMainfest-ResourceState=null:" + e.toString());
        }
        LogUtil.d("SDK_config getResourceState:" + resState);
        return resState;
    }

    public static boolean isUsePreAccont(Context context) {
        boolean ispreAcc;
        try {
            // The package lookup runs before the flavour branch, so a failure here reaches the
            // catch defaults even on the isUniteCell() path, which otherwise needs only config.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            // The default differs by flavour: false when isGami() or isErawow() is true, true
            // otherwise. A manifest value, when present, wins except on the isUniteCell() path;
            // this first check takes precedence over isUniteCell().
            if (MergeVersionManager.isGami() || MergeVersionManager.isErawow()) {

                if (bundle != null && bundle.containsKey(META_PAYSDK_USE_PRE_ACCOUNT)) {
                    ispreAcc = bundle.getBoolean(META_PAYSDK_USE_PRE_ACCOUNT, false);
                } else {
                    ispreAcc = ConfigurationUtil.getBooleanngConfig(ConfigName.KEY_USEPRE_ACCOUNT, false, context);
                }
            } else {
                if (MergeVersionManager.isUniteCell()) {
                    ispreAcc = ConfigurationUtil.getBooleanngConfig(ConfigName.KEY_USEPRE_ACCOUNT, true, context);
                } else {
                    if (bundle != null && bundle.containsKey(META_PAYSDK_USE_PRE_ACCOUNT)) {
                        ispreAcc = bundle.getBoolean(META_PAYSDK_USE_PRE_ACCOUNT, true);
                    } else {
                        ispreAcc = ConfigurationUtil.getBooleanngConfig(ConfigName.KEY_USEPRE_ACCOUNT, true, context);
                    }
                }

            }
            LogUtil.d("SDK_config isUsePreAccont:" + ispreAcc);

        } catch (Exception e) {
            LogUtil.e("AndroidMainfest-isUsePreAccont=null:" + e.toString());

            // 异常时：Gami 或 Erawow 包默认不使用预存账户，其他包默认使用
            if (MergeVersionManager.isGami() || MergeVersionManager.isErawow()) {
                ispreAcc = false;
                LogUtil.d("SDK_config isUsePreAccont:" + ispreAcc);
            } else {
                ispreAcc = true;
                LogUtil.d("SDK_config isUsePreAccont:" + ispreAcc);
            }
        }

        return ispreAcc;
    }

    public static boolean isUseGameIDAccont(Context context) {
        boolean isUsegameIdAccount;
        try {

            // The isUniteCell() path reads config with default true; other flavours prefer the
            // manifest key with default false. The catch below applies the same per-flavour
            // defaults.
            if (MergeVersionManager.isUniteCell()) {
                isUsegameIdAccount = ConfigurationUtil.getBooleanngConfig(ConfigName.KEY_UseGameIdAccount, true, context);
            } else {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;

                if (bundle != null && bundle.containsKey(META_PAYSDK_USE_GAME_ID_ACCOUNT)) {
                    isUsegameIdAccount = bundle.getBoolean(META_PAYSDK_USE_GAME_ID_ACCOUNT, false);
                } else {
                    isUsegameIdAccount = ConfigurationUtil.getBooleanngConfig(ConfigName.KEY_UseGameIdAccount, false, context);
                }
            }

            LogUtil.d("SDK_config isUseGameIDAccont:" + isUsegameIdAccount);

        } catch (Exception e) {
            LogUtil.e("AndroidMainfest-isUseGameIDAccont=null:" + e.toString());
            if (MergeVersionManager.isUniteCell()) {
                isUsegameIdAccount = true;
            } else {
                isUsegameIdAccount = false;
            }

            LogUtil.d("SDK_config isUseGameIDAccont:" + isUsegameIdAccount);
        }
        return isUsegameIdAccount;
    }

    /**
     * 获取Pinpoint PoolId
     */
    public static String getPinpointPoolID(Context context) {
        // Stays null when every source is empty or the lookup throws.
        String poolId = null;
        try {

            if (MergeVersionManager.isUniteCell()) {
                poolId = ConfigurationUtil.getStringConfig(ConfigName.KEY_PINPOINT_POOLID, context);
            } else {

                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                if (bundle != null && bundle.containsKey(META_PINNPOINT_POOL_ID)) {
                    // Keeps the stored value from its fourth character on, so "abcXYZ" yields
                    // "XYZ".
                    poolId = bundle.getString(META_PINNPOINT_POOL_ID).substring(3);
                } else {
                    poolId = ConfigurationUtil.getStringConfig(ConfigName.KEY_PINPOINT_POOLID, context);
                }

            }
            // 第三步 从ConfigurationUtil.getStringConfig读取
            if (StringUtil.isBlank(poolId)) {
                poolId = ConfigurationUtil.getStringConfig(ConfigName.KEY_PINPOINT_POOLID, context);
            }

        } catch (Exception e) {
            // An exception anywhere in the try skips the blank fallback above, so the method
            // returns whatever poolId held before the throw.
            LogUtil.e("AndroidMainfest-PoolID=null:" + e.toString());
        }
        LogUtil.d("SDK_config getPinpointPoolID:" + poolId);
        return poolId;
    }

    /**
     * 获取Pinpoint AppId
     */
    public static String getPinpointAppId(Context context) {
        // Same three-step lookup as getPinpointPoolID, including the three-character prefix strip
        // on the manifest value.
        String appId = null;
        try {
            if (MergeVersionManager.isUniteCell()) {
                appId = ConfigurationUtil.getStringConfig(ConfigName.KEY_PINNPOINT_APPID, context);
            } else {

                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                if (bundle != null && bundle.containsKey(META_PINNPOINT_APP_ID)) {
                    appId = bundle.getString(META_PINNPOINT_APP_ID).substring(3);
                } else {
                    appId = ConfigurationUtil.getStringConfig(ConfigName.KEY_PINNPOINT_APPID, context);
                }

            }
            // 第三步 从ConfigurationUtil.getStringConfig读取
            if (StringUtil.isBlank(appId)) {
                appId = ConfigurationUtil.getStringConfig(ConfigName.KEY_PINNPOINT_APPID, context);
            }

        } catch (Exception e) {
            // As in the other lookups, a throw skips the config fallback, and appId keeps its
            // value from before the exception.
            LogUtil.e("AndroidMainfest-PushAppId=null:" + e.toString());
        }
        LogUtil.d("SDK_config getPinpointAppId:" + appId);
        return appId;
    }

    /**
     * 获取推送的SenderId
     */
    public static String getGcmSenderId(Context context) {
        // Same lookup order and prefix strip as the two methods above, using the sender-id keys.
        String senderID = null;
        try {
            if (MergeVersionManager.isUniteCell()) {
                senderID = ConfigurationUtil.getStringConfig(ConfigName.KEY_Pinpoint_SENDERID, context);
            } else {

                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                if (bundle != null && bundle.containsKey(META_GCM_SENDER_ID)) {
                    senderID = bundle.getString(META_GCM_SENDER_ID).substring(3);
                } else {
                    senderID = ConfigurationUtil.getStringConfig(ConfigName.KEY_Pinpoint_SENDERID, context);
                }

            }
            // 第三步 从ConfigurationUtil.getStringConfig读取
            if (StringUtil.isBlank(senderID)) {
                senderID = ConfigurationUtil.getStringConfig(ConfigName.KEY_Pinpoint_SENDERID, context);
            }

        } catch (Exception e) {
            LogUtil.e("AndroidMainfest-SenderID=null:" + e.toString());
        }
        LogUtil.d("SDK_config getGcmSenderId:" + senderID);
        return senderID;
    }

    /**
     * Null only before init, because every init path leaves exNet non-null.
     */
    public Boolean isExnet() {
        LogUtil.d("SDK_config isExnet:" + exNet);
        return exNet;
    }

    public String getOriginPackageName() {
        return originPackageName;
    }

    public Object getLineChannel() {
        return lineChannel;
    }

    public Object getLineAuthScheme() {
        return lineAuthScheme;
    }

    /**
     * init AndroidMainfestConstants with Context
     *
     * @throws RuntimeException when init fails
     */
    public static void publicInitConstants(Context context) {
        // Unlike getInstance, this does not reject a null context up front; any failure surfaces
        // as the RuntimeException from initConstants, and a call after a successful init returns
        // at once.
        instance.initConstants(context);
    }

    private void initConstants(Context context) {
        // The unlocked check skips the monitor once init has succeeded; the locked re-check below
        // covers a thread that finished init while this one waited.
        if (hasInit) {
            Log.d("setest", "initConstants: hasInit");
            return;
        }
        synchronized (instance) {
            if (hasInit) {
                Log.d("setest", "initConstants2: hasInit");
                return;
            }
            try {
                Log.d("setest", "get dev key: " + ConfigName.KEY_AFKEY);
                // The dev key is read from config for every flavour before branching, and an empty
                // key does not fail init.
                afDevKey = ConfigurationUtil.getStringConfig(ConfigName.KEY_AFKEY, context);
                Log.d("setest", "dev key loaded: " + !TextUtils.isEmpty(afDevKey));

                // The isUniteCell() path takes every value from config: test mode is forced off,
                // exNet on and the original package name empty.
                if (MergeVersionManager.isUniteCell()) {
                    LogUtil.d("AppInitCmd initConstants 1");
                    isTestMode = false;
                    cpid = ConfigurationUtil.getStringConfig(ConfigName.KEY_CPID, context);
                    LogUtil.d("AppInitCmd initConstants 2");
                    gameid = ConfigurationUtil.getStringConfig(ConfigName.KEY_GAMEID, context);
                    // Blank cpid, gameid or channel throws a plain Exception, which the catch at
                    // the end wraps as a RuntimeException.
                    if (StringUtil.isBlank(cpid)) {
                        throw new Exception("cpid is null");
                    }
                    if (StringUtil.isBlank(gameid)) {
                        throw new Exception("gameid is null");
                    }

                    LogUtil.d("AppInitCmd initConstants 3");
                    // A non-empty debug channel replaces the configured one before the blank
                    // check, so it can also rescue an empty config value.
                    String injectchannelId = getDebugConfig(context, "channelid", null);
                    if (TextUtils.isEmpty(injectchannelId)) {
                        channel = ConfigurationUtil.getStringConfig(ConfigName.KEY_CHANNEL_ID, context);
                    } else {
                        channel = injectchannelId;
                    }

                    if (StringUtil.isBlank(channel)) {
                        throw new Exception("channel is null");
                    }

                    LogUtil.d("AppInitCmd initConstants 4");
                    exNet = true;
                    originPackageName = "";

                } else {
                    // Non-isUniteCell() flavours read manifest meta-data; a missing package throws
                    // and init fails through the catch.
                    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle bundle = ai.metaData;
                    // Without any meta-data, all values come from config as on the isUniteCell()
                    // path, and the shared blank checks after the branch decide success.
                    if (bundle == null) {
                        isTestMode = false;
                        cpid = ConfigurationUtil.getStringConfig(ConfigName.KEY_CPID, context);
                        gameid = ConfigurationUtil.getStringConfig(ConfigName.KEY_GAMEID, context);

                        String injectchannelId = getDebugConfig(context, "channelid", null);
                        if (TextUtils.isEmpty(injectchannelId)) {
                            channel = ConfigurationUtil.getStringConfig(ConfigName.KEY_CHANNEL_ID, context);
                        } else {
                            channel = injectchannelId;
                        }

                        exNet = true;
                        originPackageName = "";
                    } else {
                        // Each key falls back on its own. A present key is used even if its value
                        // is empty, and only an absent key consults config or a default, so an
                        // empty manifest cpid fails the blank check instead of using config.
                        if (bundle.containsKey("GAMI_PAYSDK_TMODE")) {
                            isTestMode = bundle.getBoolean("GAMI_PAYSDK_TMODE");
                        } else {
                            isTestMode = false;
                            LogUtil.d("bundle is null or have not isTestMode data " + isTestMode);
                        }

                        if (bundle.containsKey("GAMI_PAYSDK_CPID")) {
                            cpid = bundle.getString("GAMI_PAYSDK_CPID");
                        } else {
                            cpid = ConfigurationUtil.getStringConfig(ConfigName.KEY_CPID, context);
                            LogUtil.d("bundle is null or have not cpid key " + cpid);
                        }

                        if (bundle.containsKey("GAMI_PAYSDK_GAMEID")) {
                            gameid = bundle.getString("GAMI_PAYSDK_GAMEID");
                        } else {
                            gameid = ConfigurationUtil.getStringConfig(ConfigName.KEY_GAMEID, context);
                            LogUtil.d("bundle is null or have not gameid key " + gameid);
                        }

                        String injectchannelId = getDebugConfig(context, "channelid", null);

                        // The debug channel wins whether or not the manifest carries
                        // GAMI_PAYSDK_CHANNEL; the manifest or config value applies only when the
                        // debug entry is empty.
                        if (bundle.containsKey("GAMI_PAYSDK_CHANNEL")) {
                            if (TextUtils.isEmpty(injectchannelId)) {
                                channel = bundle.getString("GAMI_PAYSDK_CHANNEL");
                            } else {
                                channel = injectchannelId;
                            }

                        } else {
                            if (TextUtils.isEmpty(injectchannelId)) {
                                channel = ConfigurationUtil.getStringConfig(ConfigName.KEY_CHANNEL_ID, context);
                            } else {
                                channel = injectchannelId;
                            }

                            LogUtil.d("bundle is null or have not channel key " + channel);
                        }

                        if (bundle.containsKey("GAMI_PAYSDK_EXNET")) {
                            exNet = bundle.getBoolean("GAMI_PAYSDK_EXNET");
                        } else {
                            exNet = true;
                            LogUtil.d("bundle is null or have not exNet key " + exNet);
                        }

                        if (bundle.containsKey("GAMI_PAYSDK_PKGNAME")) {
                            originPackageName = bundle.getString("GAMI_PAYSDK_PKGNAME");
                        } else {
                            originPackageName = "";
                            LogUtil.d("bundle is null or have not originPackageName key");
                        }
                        // Read with get() rather than getString() because the platform may store
                        // meta-data as a number, hence the Object-typed fields; an absent key
                        // leaves them null.
                        if (bundle.containsKey("jp.line.sdk.ChannelId")) {
                            lineChannel = bundle.get("jp.line.sdk.ChannelId");
                        } else {
                            LogUtil.d("bundle is null or have not lineChannel key");
                        }

                        if (bundle.containsKey("jp.line.sdk.AuthScheme")) {
                            lineAuthScheme = bundle.get("jp.line.sdk.AuthScheme");
                        } else {
                            LogUtil.d("bundle is null or have not lineAuthScheme key");
                        }
                    }

                    if (StringUtil.isBlank(cpid)) {
                        throw new Exception("cpid is null");
                    }
                    if (StringUtil.isBlank(gameid)) {
                        throw new Exception("gameid is null");
                    }
                    if (StringUtil.isBlank(channel)) {
                        throw new Exception("channel is null");
                    }

                }

                // After branching, test mode and exNet get defaults, while a null cpid, gameid or
                // channel aborts init with the manifest key name in the message.
                if (isTestMode == null) {
                    isTestMode = false;// default value
                }
                if (cpid == null) {
                    throw new RuntimeException("initConstants error: GAMI_PAYSDK_CPID not found");
                }

                if (gameid == null) {
                    throw new RuntimeException("initConstants error: GAMI_PAYSDK_GAMEID not found");
                }

                if (channel == null) {
                    throw new RuntimeException("initConstants error: GAMI_PAYSDK_CHANNEL not found");
                }

                if (exNet == null) {
                    exNet = true;// default value
                }

                // A null original package name is tolerated and only logged when test mode is on.
                if (originPackageName == null) {
                    if (isTestMode) {
                        LogUtil.e("pkgname is null");
                    }
                }
                // Set last, only after every check has passed. An exception leaves it false so a
                // later call retries, but fields assigned before the throw keep those values.
                hasInit = true;
                LogUtil.d("AppInitCmd initConstants 5");
            } catch (Exception e) {
                // Every failure, including the RuntimeExceptions above, is rethrown as a
                // RuntimeException whose message starts with "initConstants error: " and which
                // keeps the original cause.
                e.printStackTrace();
                throw new RuntimeException("initConstants error: " + e.getMessage(), e);
            }

        }
    }

    /**
     * getResourceState returns this value when no source gives a non-empty state.
     */
    public static final String VAL_PAYSDK_RES_STATE_INTEGATE = "integate";// 整合阶段
    public static final String VAL_PAYSDK_RES_STATE_UNINTEGATE = "unintegate";// 独立阶段
    /**
     * Manifest meta-data keys used by the static lookups; each must match the manifest entry
     * exactly, including case.
     */
    private static final String META_PAYSDK_USE_PRE_ACCOUNT = "USE_PRE_TNUOCCA";// 使用预存账户配置
    private static final String META_PAYSDK_USE_GAME_ID_ACCOUNT = "GAMI_USE_DIEMAG_TNUOCCA";// 使用游戏ID账户配置
    private static final String META_PINNPOINT_APP_ID = "GAMI_PH_APP_ID";// Pinpoint的AppId
    private static final String META_PINNPOINT_POOL_ID = "GAMI_PH_POOL_ID";// Pinpoint的poolId
    private static final String META_GCM_SENDER_ID = "GAMI_PH_SENDER_ID";// 推送的SenderId

    private static final String META_PAYSDK_RES_STATE = "GAMI_PAYSDK_RES_STATE";// 资源状态，整合阶段或者是独立阶段
}
