/*
 * Resolves the payment SDK's app settings from the application's manifest meta-data, falling back
 * to AssetConfig values, with a "channelid" entry in shared preferences taking precedence for the
 * channel. One eagerly created instance is filled once by initConstants, guarded by the volatile
 * initialized flag and a lock on that instance, and afterwards its getters return cached fields.
 * getInstance or init must succeed with a Context before those getters carry values, while the
 * static lookups read the manifest again on every call. Initialisation throws a RuntimeException
 * when cpid, game id or channel resolves to a blank value.
 */
package com.lanvevex.paysdk.config2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.syvolor.paysdk.config.AssetConfig;

public final class PaySdkConfig {
    /**
     * Set to true only at the end of a successful initConstants; volatile so the unlocked
     * fast-path reads in getInstance and initConstants see the write made under the lock.
     */
    private static volatile boolean initialized = false;
    /**
     * Built at class load and also used as the monitor for initialisation, so init and getInstance
     * serialise on the same lock.
     */
    private static final PaySdkConfig instance = new PaySdkConfig();
    /**
     * Private shared-preferences file whose "channelid" entry overrides the channel from the
     * manifest or AssetConfig.
     */
    private static String prefsName = "GamiplayDebugConfig";
    private String afDevKey;
    private String cpid;
    private String gameId;
    private String channelId;
    /**
     * Boxed so initConstants can normalise a null to false; isTestMode unboxes it, and before
     * initialisation it reads this initial false.
     */
    private Boolean testMode = false;
    /**
     * Stays null until initConstants runs, where a missing manifest key makes it true.
     */
    private Boolean exNet;
    private String originPackageName;
    /**
     * Kept as Object because Bundle.get returns the value in whatever type the manifest entry was
     * parsed as; left null when the key is absent.
     */
    private Object lineChannelId;
    private Object lineAuthScheme;

    private PaySdkConfig() {
    }

    public final boolean isTestMode() {
        return this.testMode.booleanValue();
    }

    private static String getSharedPrefValue(Context context, String key) {
        // Returns null when the key is absent, which callers handle through TextUtils.isEmpty just
        // like an empty string.
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String data = sp.getString(key, null);
        return data;
    }

    public static PaySdkConfig getInstance(Context context) {
        // Fast path without locking once initialisation has completed.
        if (initialized) {
            return instance;
        } else {
            synchronized (instance) {
                // Rechecked under the lock because another thread may have finished initialising
                // while this one waited; initConstants takes the same monitor again, which Java
                // allows because monitors are reentrant.
                if (!initialized) {
                    // A null context fails only while initialisation is still pending; after
                    // success getInstance(null) returns the instance.
                    if (context == null) {
                        throw new RuntimeException("has not init AndroidManifestConstants");
                    }
                    // Exceptions from initConstants propagate and leave initialized false, so a
                    // later call tries again.
                    instance.initConstants(context);
                }
                return instance;
            }
        }
    }


    public final String getCpid() {
        LogUtil.d("SDK_config getCpid:" + this.cpid);
        return this.cpid;
    }

    public final String getAfDevKey() {
        // Only whether the key is blank is logged, never the key itself.
        LogUtil.d("SDK_config getAfDevKey:" + (StringUtil.isBlank(this.afDevKey) ? "<empty>" : "<set>"));
        return this.afDevKey;
    }

    public final String getCpidForLog() {
        LogUtil.d("SDK_config getCpid:" + this.cpid);
        return this.cpid;
    }

    public final String getGameId() {
        LogUtil.d("SDK_config getGameid:" + this.gameId);
        return this.gameId;
    }

    public final String getGameIdForLog() {
        LogUtil.d("SDK_config getGameid:" + this.gameId);
        return this.gameId;
    }

    /**
     * Resolves the channel only while the cached value is blank, with the same precedence as
     * initConstants: shared-preferences value, then manifest GAMI_PAYSDK_CHANNEL, then
     * AssetConfig. The result is cached in channelId, so once it is non-blank a later
     * shared-preferences change is not picked up.
     */
    public final String getChannel(Context context) {
        if (StringUtil.isBlank(this.channelId)) {
            try {
                String dataSharedPref = getSharedPrefValue(context, "channelid");
                String keyChannelId = "GAMI_PAYSDK_CHANNEL";
                Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (null != metaData) {
                    // If meta-data exists but lacks the key, getString gives null and the blank
                    // check below falls through to AssetConfig.
                    this.channelId = TextUtils.isEmpty(dataSharedPref) ? metaData.getString(keyChannelId) : dataSharedPref;
                }
                if (StringUtil.isBlank(this.channelId)) {
                    this.channelId = TextUtils.isEmpty(dataSharedPref) ? AssetConfig.getString(AssetConfig.ConfigKey.KEY_CHANNEL_ID, context) : dataSharedPref;
                }
            } catch (Exception ex) {
                // Any failure, such as the package lookup throwing, is only logged, and the
                // possibly still blank channelId is returned.
                LogUtil.e("AndroidMainfest-channelid=null:" + ex.toString());
            }
        }
        LogUtil.d("SDK_config getChannel:" + this.channelId);
        return channelId;
    }

    /**
     * Reads GAMI_PAYSDK_RES_STATE from the manifest, else from AssetConfig, and returns "integate"
     * when both are empty or the lookup throws.
     */
    public static String getResourceState(Context context) {
        String rs = "integate";
        try {
            String keyResourceState = "GAMI_PAYSDK_RES_STATE";
            String state = "";
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (null != metaData) {
                if (metaData.containsKey(keyResourceState)) {
                    state = metaData.getString(keyResourceState);
                }
            }
            if (StringUtil.isBlank(state)) {
                state = AssetConfig.getString(AssetConfig.ConfigKey.KEY_RES_STATE, context);
            }
            // Example: the manifest lacks the key and AssetConfig yields an empty string, so rs
            // becomes "integate".
            rs = TextUtils.isEmpty(state) ? "integate" : state;
        } catch (Exception ex) {
            LogUtil.e("AndroidMainfest-ResourceState=null:" + ex.toString());
        }
        LogUtil.d("SDK_config getResourceState:" + rs);
        return rs;
    }

    /**
     * Unlike the string lookups, a manifest key that is present wins even when its value is false;
     * AssetConfig is consulted only when the key is absent or there is no meta-data.
     */
    public static boolean isUsePreAccount(final Context context) {
        try {
            String keyIsUsePre = "USE_PRE_TNUOCCA";
            boolean isUse;
            final Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (null != metaData && metaData.containsKey(keyIsUsePre)) {
                // If the manifest value is not stored as a boolean, Bundle.getBoolean returns the
                // false default.
                isUse = metaData.getBoolean(keyIsUsePre, false);
            } else {
                isUse = AssetConfig.getBoolean(AssetConfig.ConfigKey.KEY_USEPRE_ACCOUNT, false, context);
            }
            LogUtil.d("SDK_config isUsePreAccont:" + isUse);
            return isUse;
        } catch (Exception ex) {
            LogUtil.e("AndroidMainfest-isUsePreAccont=null:" + ex.toString());
        }
        LogUtil.d("SDK_config isUsePreAccont:false");
        // Reached only after an exception was caught above.
        return false;
    }

    /**
     * Same precedence as isUsePreAccount, applied to the game-id account flag.
     */
    public static boolean isUseGameIdAccount(final Context context) {
        try {
            String isUseKey = "GAMI_USE_DIEMAG_TNUOCCA";
            boolean isUse;
            final Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (null != metaData && metaData.containsKey(isUseKey)) {
                isUse = metaData.getBoolean(isUseKey, false);
            } else {
                isUse = AssetConfig.getBoolean(AssetConfig.ConfigKey.KEY_UseGameIdAccount, false, context);
            }
            LogUtil.d("SDK_config isUseGameIDAccont:" + isUse);
            return isUse;
        } catch (Exception ex) {
            LogUtil.e("AndroidMainfest-isUseGameIDAccont=null:" + ex.toString());
        }
        LogUtil.d("SDK_config isUseGameIDAccont:false");
        return false;
    }

    /**
     * A manifest value wins when its key exists; AssetConfig is read when the key is absent, and
     * read again if the result is blank. Example: a manifest value of exactly three characters
     * becomes an empty string and so falls back to AssetConfig.
     */
    public static String getPinpointPoolId(final Context context) {
        String PoolID = null;
        try {
            String poolIDKey = "GAMI_PH_POOL_ID";
            final Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (null != metaData && metaData.containsKey(poolIDKey)) {
                // the manifest value carries a 3-character prefix
                PoolID = metaData.getString(poolIDKey).substring(3);
            } else {
                PoolID = AssetConfig.getString(AssetConfig.ConfigKey.KEY_PINPOINT_POOLID, context);
            }
            // Catches a manifest value that is blank after trimming the prefix; when the
            // AssetConfig branch already ran, this repeats the same read.
            if (StringUtil.isBlank(PoolID)) {
                PoolID = AssetConfig.getString(AssetConfig.ConfigKey.KEY_PINPOINT_POOLID, context);
            }
        } catch (Exception ex) {
            // A manifest value shorter than three characters makes substring throw; it lands here
            // and null is returned.
            LogUtil.e("AndroidMainfest-PoolID=null:" + ex.toString());
        }
        LogUtil.d("SDK_config getPinpointPoolID:" + PoolID);
        return PoolID;
    }

    /**
     * Same lookup pattern as getPinpointPoolId, applied to GAMI_PH_APP_ID and its AssetConfig key.
     */
    public static String getPinpointAppId(final Context context) {
        String pushAppId = null;
        try {
            String appIdKey = "GAMI_PH_APP_ID";
            final Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (null != metaData && metaData.containsKey(appIdKey)) {
                pushAppId = metaData.getString(appIdKey).substring(3);
            } else {
                pushAppId = AssetConfig.getString(AssetConfig.ConfigKey.KEY_PINNPOINT_APPID, context);
            }
            if (StringUtil.isBlank(pushAppId)) {
                pushAppId = AssetConfig.getString(AssetConfig.ConfigKey.KEY_PINNPOINT_APPID, context);
            }
        } catch (Exception ex) {
            LogUtil.e("AndroidMainfest-PushAppId=null:" + ex.toString());
        }
        LogUtil.d("SDK_config getPinpointAppId:" + pushAppId);
        return pushAppId;
    }

    /**
     * Same lookup pattern as getPinpointPoolId, applied to GAMI_PH_SENDER_ID and its AssetConfig
     * key.
     */
    public static String getGcmSenderId(Context context) {
        String senderId = null;
        try {
            String senderIdKey = "GAMI_PH_SENDER_ID";
            final Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (null != metaData && metaData.containsKey(senderIdKey)) {
                senderId = metaData.getString(senderIdKey).substring(3);
            } else {
                senderId = AssetConfig.getString(AssetConfig.ConfigKey.KEY_Pinpoint_SENDERID, context);
            }
            if (StringUtil.isBlank(senderId)) {
                senderId = AssetConfig.getString(AssetConfig.ConfigKey.KEY_Pinpoint_SENDERID, context);
            }
        } catch (Exception ex) {
            LogUtil.e("AndroidMainfest-SenderID=null:" + ex.toString());
        }
        LogUtil.d("SDK_config getGcmSenderId:" + senderId);
        return senderId;
    }

    /**
     * Returned boxed, so callers get null before initialisation.
     */
    public final Boolean getExnet() {
        LogUtil.d("SDK_config isExnet:" + this.exNet);
        return this.exNet;
    }

    public final String getOriginPackageName() {
        return this.originPackageName;
    }

    /**
     * Forces initialisation and does nothing once it has succeeded; unlike getInstance, it does
     * not check the context for null first.
     */
    public static void init(Context context) {
        instance.initConstants(context);
    }

    /**
     * Double-checked: the outer test avoids the lock, and the inner test under the instance
     * monitor stops a thread that waited from filling the fields a second time.
     */
    private void initConstants(Context context) {
        if (initialized) {
            Log.d("setest", "initConstants: hasInit");
        } else {
            synchronized (instance) {
                if (initialized) {
                    Log.d("setest", "initConstants2: hasInit");
                } else {
                    try {
                        String keyIsTestUnNumGa = "GAMI_PAYSDK_TMODE";
                        String keyCpid = "GAMI_PAYSDK_CPID";
                        String keyGameId = "GAMI_PAYSDK_GAMEID";
                        String keyChannelId = "GAMI_PAYSDK_CHANNEL";
                        String keyExnet = "GAMI_PAYSDK_EXNET";
                        String keyPackageName = "GAMI_PAYSDK_PKGNAME";
                        String keyLineChannelId = "jp.line.sdk.ChannelId";
                        String keyLineAuthScheme = "jp.line.sdk.AuthScheme";
                        Log.d("setest", "get dev key: " + AssetConfig.ConfigKey.KEY_AFKEY);
                        // The dev key comes only from AssetConfig, never from the manifest.
                        this.afDevKey = AssetConfig.getString(AssetConfig.ConfigKey.KEY_AFKEY, context);
                        Log.d("setest", "dev key is " + (StringUtil.isBlank(afDevKey) ? "<empty>" : "<set>"));
                        // A failed package lookup lands in the catch below and becomes a
                        // RuntimeException.
                        final Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                        if (null != metaData) {
                            if (metaData.containsKey(keyIsTestUnNumGa)) {
                                // Bundle.getBoolean returns false here when the manifest value is
                                // not a boolean.
                                this.testMode = metaData.getBoolean(keyIsTestUnNumGa);
                            } else {
                                this.testMode = false;
                                LogUtil.d("bundle is null or have not isTestMode data " + this.testMode);
                            }
                            // A present key wins outright; AssetConfig is used only when the key
                            // is absent.
                            if (metaData.containsKey(keyCpid)) {
                                this.cpid = metaData.getString(keyCpid);
                            } else {
                                this.cpid = AssetConfig.getString(AssetConfig.ConfigKey.KEY_CPID, context);
                                LogUtil.d("bundle is null or have not cpid key " + this.cpid);
                            }
                            if (metaData.containsKey(keyGameId)) {
                                this.gameId = metaData.getString(keyGameId);
                            } else {
                                this.gameId = AssetConfig.getString(AssetConfig.ConfigKey.KEY_GAMEID, context);
                                LogUtil.d("bundle is null or have not gameid key " + this.gameId);
                            }
                            // a channel id stored in shared preferences takes precedence
                            String dataSharedPref = getSharedPrefValue(context, "channelid");
                            if (metaData.containsKey(keyChannelId)) {
                                // Example: if shared preferences hold "x", the channel is "x"
                                // whatever the manifest says; if they hold nothing, the manifest
                                // value is used.
                                this.channelId = TextUtils.isEmpty(dataSharedPref) ? metaData.getString(keyChannelId) : dataSharedPref;
                            } else {
                                this.channelId = TextUtils.isEmpty(dataSharedPref) ? AssetConfig.getString(AssetConfig.ConfigKey.KEY_CHANNEL_ID, context) : dataSharedPref;
                                LogUtil.d("bundle is null or have not channel key " + this.channelId);
                            }
                            if (metaData.containsKey(keyExnet)) {
                                this.exNet = Boolean.valueOf(metaData.getBoolean(keyExnet));
                            } else {
                                // A missing key makes exNet default to true.
                                this.exNet = true;
                                LogUtil.d("bundle is null or have not exNet key " + this.exNet);
                            }
                            if (metaData.containsKey(keyPackageName)) {
                                this.originPackageName = metaData.getString(keyPackageName);
                            } else {
                                this.originPackageName = "";
                                LogUtil.d("bundle is null or have not originPackageName key");
                            }
                            if (metaData.containsKey(keyLineChannelId)) {
                                // Bundle.get keeps the manifest's own type, for example an Integer
                                // for a numeric value.
                                this.lineChannelId = metaData.get(keyLineChannelId);
                            } else {
                                LogUtil.d("bundle is null or have not lineChannel key");
                            }
                            if (metaData.containsKey(keyLineAuthScheme)) {
                                this.lineAuthScheme = metaData.get(keyLineAuthScheme);
                            } else {
                                LogUtil.d("bundle is null or have not lineAuthScheme key");
                            }
                        } else {
                            // With no meta-data at all, cpid and game id come from AssetConfig,
                            // the channel comes from shared preferences or AssetConfig, and the
                            // rest take fixed defaults.
                            this.testMode = false;
                            this.cpid = AssetConfig.getString(AssetConfig.ConfigKey.KEY_CPID, context);
                            this.gameId = AssetConfig.getString(AssetConfig.ConfigKey.KEY_GAMEID, context);
                            String dataSharedPref = getSharedPrefValue(context, "channelid");
                            this.channelId = TextUtils.isEmpty(dataSharedPref) ? AssetConfig.getString(AssetConfig.ConfigKey.KEY_CHANNEL_ID, context) : dataSharedPref;
                            this.exNet = true;
                            this.originPackageName = "";
                        }
                        // A blank required value aborts initialisation; the catch below wraps the
                        // exception and initialized stays false, so the next call retries.
                        if (StringUtil.isBlank(this.cpid)) {
                            throw new Exception("cpid is null");
                        }
                        if (StringUtil.isBlank(this.gameId)) {
                            throw new Exception("gameid is null");
                        }
                        if (StringUtil.isBlank(channelId)) {
                            throw new Exception("channel is null");
                        }
                        if (this.testMode == null) {
                            this.testMode = false;
                        }
                        if (this.cpid == null) {
                            throw new RuntimeException("initConstants error: GAMI_PAYSDK_CPID not found");
                        }
                        if (this.gameId == null) {
                            throw new RuntimeException("initConstants error: GAMI_PAYSDK_GAMEID not found");
                        }
                        if (channelId == null) {
                            throw new RuntimeException("initConstants error: GAMI_PAYSDK_CHANNEL not found");
                        }
                        if (this.exNet == null) {
                            this.exNet = true;
                        }
                        if (this.originPackageName == null && this.testMode) {
                            LogUtil.e("pkgname is null");
                        }
                        // Set only after every check has passed, so a thread taking the fast path
                        // never treats a partly filled instance as ready.
                        initialized = true;
                        LogUtil.d("AppInitCmd initConstants 5");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Wraps every failure, the blank-value checks included, and keeps the
                        // original exception as the cause and its message in the text.
                        throw new RuntimeException("initConstants error: " + ex.getMessage(), ex);
                    }
                }
            }
        }
    }
}
