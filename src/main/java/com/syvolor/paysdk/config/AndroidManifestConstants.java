/*
 * Resolves the SDK's startup settings into one lazily built singleton and also offers static
 * lookups for single settings. These settings are the cp id, game id, channel, dev key, network
 * flag and test flag. In UniteCell builds (MergeVersionManager.isUniteCell) values come only from
 * the asset JSON read through ConfigurationUtil. Other builds read the application's manifest
 * meta-data and use that asset JSON as the fallback. A channel id saved in the debug
 * SharedPreferences overrides either source. getInstance must first be called with a non-null
 * Context so initConstants can fill the fields; after that the instance getters return cached
 * values, while the static lookups read their sources again on every call.
 */
package com.syvolor.paysdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.stone.paysdk.version.MergeVersionManager;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;

public class AndroidManifestConstants {
	/**
	 * 插件/集成 平台资源
	 */
	private static final String META_PAYSDK_RES_STATE = "GAMI_PAYSDK_RES_STATE";
	/**
	 * Default returned by getResourceState when no non-empty state is configured.
	 */
	public static final String VAL_PAYSDK_RES_STATE_INTEGATE = "integate";
	public static final String VAL_PAYSDK_RES_STATE_UNINTEGATE = "unintegate";
	/**
	 * 是否使用小号注册登录 "GAMI_USE_DIEMAG_TNUOCCA"
	 */
	private static final String META_PAYSDK_USE_GAME_ID_ACCOUNT = "GAMI_USE_DIEMAG_TNUOCCA";
	/**
	 * 是否使用小号注册登录 "USE_PRE_TNUOCCA"
	 */
	private static final String META_PAYSDK_USE_PRE_ACCOUNT = "USE_PRE_TNUOCCA";
	/**
	 * pinpoint Pool ID
	 */
	private static final String META_PINNPOINT_POOL_ID = "GAMI_PH_POOL_ID";
	/**
	 * pinpoint App ID
	 */
	private static final String META_PINNPOINT_APP_ID = "GAMI_PH_APP_ID";
	/**
	 * pinpoint Sender ID
	 */
	private static final String META_GCM_SENDER_ID = "GAMI_PH_SENDER_ID";

	/**
	 * The only instance; it exists from class load, but its fields keep their null or default
	 * values until initConstants succeeds.
	 */
	private static final AndroidManifestConstants instance = new AndroidManifestConstants();
	/**
	 * Set only at the end of a successful initConstants, and volatile so the unlocked check in
	 * getInstance sees an init finished on another thread. A failed init leaves it false, so the
	 * next call tries again.
	 */
	private static volatile boolean hasInit = false;
	/**
	 * SharedPreferences file that holds debug overrides; only its "channelid" key is read here.
	 */
	private static String preferencesName = "GamiplayDebugConfig";

	public boolean isTestMode() {
		return isTestMode;
	}
	private String afDevKey ,channel,cpid,gameid,originPackageName,poolId;
	/**
	 * Boxed so a missing value can be seen as null; initConstants turns a null isTestMode into
	 * false and a null exNet into true.
	 */
	private Boolean isTestMode = false, exNet;
	/**
	 * Kept as Object because Bundle.get returns whatever type the manifest value was stored with;
	 * both stay null when their keys are absent and in UniteCell builds.
	 */
	private Object lineChannel,lineAuthScheme;

	/**
	 * Returns defVal when the key was never written; callers pass null, so an absent override
	 * reads as empty and the normal source is used instead.
	 */
	public static String getDebugConfig(Context ctx, String key, String defVal) {
		SharedPreferences sp = ctx.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		return sp.getString(key, defVal);
	}

	/**
	 * Double-checked initialization: the fast path skips locking once hasInit is true, and the
	 * check repeated under the lock stops two threads from both loading. The context is used only
	 * before the first successful init; a null context at that point throws rather than returning
	 * an empty instance. Failures from initConstants reach the caller as RuntimeException.
	 */
	public static AndroidManifestConstants getInstance(Context context) {
		if (hasInit) {
			return instance;
		} else {
			synchronized (instance) {
				if (!hasInit) {
					if (context != null) {
						instance.initConstants(context);
					} else {
						throw new RuntimeException("has not init AndroidManifestConstants");
					}
				}

				return instance;
			}
		}
	}

	/**
	 * Returns the value cached by initConstants and loads nothing, so it is null before init.
	 */
	public String getCpid() {
		LogUtil.d("SDK_config getCpid:" + cpid);
		return cpid;
	}

	public String getAfDevKey() {
		// Logs only whether the key is present, never its value.
		LogUtil.d("SDK_config getAfDevKey:" + (StringUtil.isBlank(afDevKey) ? "empty" : "set"));
		return afDevKey;
	}

	/**
	 * Returns the same cached value as getCpid(); the context is not read.
	 */
	public String getCpid(Context context) {
		LogUtil.d("SDK_config getCpid:" + cpid);
		return cpid;
	}

	public String getGameid() {
		LogUtil.d("SDK_config getGameid:" + gameid);
		return gameid;
	}
	public String getGameid(Context context) {
		LogUtil.d("SDK_config getGameid:" + gameid);
		return gameid;
	}

	public String getChannel() {
		LogUtil.d("SDK_config getChannel:" + channel);
		return channel;
	}
	/**
	 * Unlike getChannel(), this overload fills a blank cached channel on demand and stores it in
	 * the shared instance, so both overloads see it afterwards. The debug override wins first.
	 * Otherwise UniteCell builds read the asset config and other builds read the manifest
	 * GAMI_PAYSDK_CHANNEL. If the channel is still blank, the override or else the asset config is
	 * used. Exceptions are logged and leave channel unchanged.
	 */
	public String getChannel(Context context) {
		if (StringUtil.isBlank(channel)) {
			try {
				String injectchannelId = getDebugConfig(context, "channelid", null);
				if (MergeVersionManager.isUniteCell()) {
					channel = TextUtils.isEmpty(injectchannelId) ? ConfigurationUtil.getStringConfig(ConfigurationUtil.ConfigName.KEY_CHANNEL_ID, context) : injectchannelId;
				} else{
					ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
					Bundle bundle = ai.metaData;
					// With no meta-data bundle, channel stays blank here and is filled by the
					// fallback below.
					if (bundle != null) {
						channel = TextUtils.isEmpty(injectchannelId) ? bundle.getString("GAMI_PAYSDK_CHANNEL") : injectchannelId;
					}
				}
				if (StringUtil.isBlank(channel)) {
					if (TextUtils.isEmpty(injectchannelId)) {
						injectchannelId = ConfigurationUtil.getStringConfig(ConfigurationUtil.ConfigName.KEY_CHANNEL_ID, context);
					}
					channel = injectchannelId;
				}
			} catch (Exception e) {
				LogUtil.e("AndroidMainfest-channelid=null:"+e.toString());
			}
		}
		LogUtil.d("SDK_config getChannel:" + channel);
		return channel;
	}

	/**
	 * Always returns a non-empty value: it starts from "integate" and only replaces it with a
	 * non-empty configured state. For example, a manifest GAMI_PAYSDK_RES_STATE of "unintegate" is
	 * returned as is, while an absent key and an empty asset value both give "integate". Errors
	 * while reading also yield that default.
	 */
	public static String getResourceState(Context context)
    {
    	String resState = VAL_PAYSDK_RES_STATE_INTEGATE;
    	try 
    	{
    		String state = "";
			if (MergeVersionManager.isUniteCell()) {
				state = ConfigurationUtil.getStringConfig(ConfigurationUtil.ConfigName.KEY_RES_STATE, context);
			} else {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = ai.metaData;
				if (bundle != null && bundle.containsKey(META_PAYSDK_RES_STATE)) {
					state = bundle.getString(META_PAYSDK_RES_STATE);
				}
			}
        	// Manifest key missing or blank: the asset config is consulted.
        	if (StringUtil.isBlank(state)) {
				state = ConfigurationUtil.getStringConfig(ConfigurationUtil.ConfigName.KEY_RES_STATE, context);
			}
			if(!TextUtils.isEmpty(state)){
				resState = state;
			}
        } catch (Exception e) {
        	LogUtil.e("AndroidMainfest-ResourceState=null:"+e.toString());
        }
    	LogUtil.d("SDK_config getResourceState:" + resState);
        return resState;
    }
    
	/**
	 * Read fresh on each call; nothing is cached. When a source has no value, the default depends
	 * on the build: false for Gami and Erawow builds and true for all others, and the same
	 * defaults are returned if reading throws. Gami and Erawow are tested before UniteCell, and
	 * UniteCell builds consult only the asset config.
	 */
	public static boolean isUsePreAccont(Context context)
	{
		// Local holder for the result, unrelated to the isTestMode field.
		boolean isTestMode = false;
		try 
    	{
    		ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 
    		        		PackageManager.GET_META_DATA);
    		Bundle bundle = ai.metaData;
            if(MergeVersionManager.isGami() || MergeVersionManager.isErawow()){
            	if( bundle != null && bundle.containsKey(META_PAYSDK_USE_PRE_ACCOUNT)) {
            		// Bundle.getBoolean returns the given default when the stored value is not a
            		// boolean.
            		isTestMode = bundle.getBoolean(META_PAYSDK_USE_PRE_ACCOUNT,false);
            	} else {
    				isTestMode = ConfigurationUtil.getBooleanngConfig(ConfigurationUtil.ConfigName.KEY_USEPRE_ACCOUNT,false, context);
            	}
            } else if (MergeVersionManager.isUniteCell()) {
					isTestMode = ConfigurationUtil.getBooleanngConfig(ConfigurationUtil.ConfigName.KEY_USEPRE_ACCOUNT, true, context);
            } else {
            	if( bundle != null && bundle.containsKey(META_PAYSDK_USE_PRE_ACCOUNT)) {
            		isTestMode = bundle.getBoolean(META_PAYSDK_USE_PRE_ACCOUNT,true);
            	} else {
    				isTestMode = ConfigurationUtil.getBooleanngConfig(ConfigurationUtil.ConfigName.KEY_USEPRE_ACCOUNT, true, context);
            	}
            }
            LogUtil.d("SDK_config isUsePreAccont:" + isTestMode);
    	}
    	catch (Exception e) { 
    		LogUtil.e("AndroidMainfest-isUsePreAccont=null:"+e.toString());
			if (MergeVersionManager.isGami() || MergeVersionManager.isErawow()) {
				isTestMode = false;
			} else {
				isTestMode = true;
			}
			LogUtil.d("SDK_config isUsePreAccont:" + isTestMode);
    	}
		return isTestMode;
	}
	
	/**
	 * Follows the pattern of isUsePreAccont, with one default per build. The default is true for
	 * UniteCell builds, which read only the asset config, and false elsewhere. That default
	 * applies both when a source lacks the value and when reading throws.
	 */
	public static boolean isUseGameIDAccont(Context context)
	{
		boolean isTestMode = false;
		try 
    	{
			if (MergeVersionManager.isUniteCell()) {
				isTestMode = ConfigurationUtil.getBooleanngConfig(ConfigurationUtil.ConfigName.KEY_UseGameIdAccount, true, context);
			} else {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				Bundle bundle = ai.metaData;
				if (bundle != null && bundle.containsKey(META_PAYSDK_USE_GAME_ID_ACCOUNT)) {
					isTestMode = bundle.getBoolean(META_PAYSDK_USE_GAME_ID_ACCOUNT, false);

				} else {
					isTestMode = ConfigurationUtil.getBooleanngConfig(ConfigurationUtil.ConfigName.KEY_UseGameIdAccount, false, context);
				}
			}
            LogUtil.d("SDK_config isUseGameIDAccont:" + isTestMode);
    	}
    	catch (Exception e) { 
    		LogUtil.e("AndroidMainfest-isUseGameIDAccont=null:"+e.toString());
			if (MergeVersionManager.isUniteCell()) {
				isTestMode = true;
			} else {
				isTestMode = false;
			}
			LogUtil.d("SDK_config isUseGameIDAccont:" + isTestMode);
    	}
		return isTestMode;
	}
	
	/**
	 * The manifest value is used with its first three characters dropped, e.g. "abc12345" gives
	 * "12345"; the asset value is used unchanged. A blank result from either path falls back to
	 * the asset config, which gives an empty string for a missing key. If reading throws, whatever
	 * value was assigned so far is returned.
	 */
	public static String getPinpointPoolID(Context context)
	{
		String pinpointPoolId = null;
		try 
    	{
			if (MergeVersionManager.isUniteCell()) {
				pinpointPoolId = ConfigurationUtil.getStringConfig(ConfigurationUtil.ConfigName.KEY_PINPOINT_POOLID, context);
			} else {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = ai.metaData;
				if (bundle != null && bundle.containsKey(META_PINNPOINT_POOL_ID)) {
					pinpointPoolId = bundle.getString(META_PINNPOINT_POOL_ID);
					pinpointPoolId = pinpointPoolId.substring(3);
				} else {
					pinpointPoolId = ConfigurationUtil.getStringConfig(ConfigurationUtil.ConfigName.KEY_PINPOINT_POOLID, context);
				}
			}
			if (StringUtil.isBlank(pinpointPoolId)) {
				pinpointPoolId = ConfigurationUtil.getStringConfig(ConfigurationUtil.ConfigName.KEY_PINPOINT_POOLID, context);
			}
        }
        catch (Exception e) { 
        	LogUtil.e("AndroidMainfest-PoolID=null:"+e.toString());
        }
		LogUtil.d("SDK_config getPinpointPoolID:" + pinpointPoolId);
		return pinpointPoolId;
	}
	
	/**
	 * Uses the same lookup order and three-character trim as getPinpointPoolID, applied to the app
	 * id key.
	 */
	public static String getPinpointAppId(Context context)
	{
		String pAppId = null;
		try 
    	{
			if (MergeVersionManager.isUniteCell()) {
				pAppId = ConfigurationUtil.getStringConfig(ConfigurationUtil.ConfigName.KEY_PINNPOINT_APPID, context);
			} else {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = ai.metaData;
				if (bundle != null && bundle.containsKey(META_PINNPOINT_APP_ID)) {
					pAppId = bundle.getString(META_PINNPOINT_APP_ID);
					pAppId = pAppId.substring(3);
				} else {
					pAppId = ConfigurationUtil.getStringConfig(ConfigurationUtil.ConfigName.KEY_PINNPOINT_APPID, context);
				}
			}
			if (StringUtil.isBlank(pAppId)) {
				pAppId = ConfigurationUtil.getStringConfig(ConfigurationUtil.ConfigName.KEY_PINNPOINT_APPID, context);
			}
        }
        catch (Exception e) { 
        	LogUtil.e("AndroidMainfest-PushAppId=null:"+e.toString());
        } 
		LogUtil.d("SDK_config getPinpointAppId:" + pAppId);
		return pAppId;
	}
	
	/**
	 * Uses the same lookup order and three-character trim as getPinpointPoolID, applied to the
	 * sender id key.
	 */
	public static String getGcmSenderId(Context context)
	{
		String senderId = null;
		try 
    	{
			if (MergeVersionManager.isUniteCell()) {
				senderId = ConfigurationUtil.getStringConfig(ConfigurationUtil.ConfigName.KEY_Pinpoint_SENDERID, context);
			} else {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = ai.metaData;
				if (bundle != null && bundle.containsKey(META_GCM_SENDER_ID)) {
					senderId = bundle.getString(META_GCM_SENDER_ID);
					senderId = senderId.substring(3);
				} else {
					senderId = ConfigurationUtil.getStringConfig(ConfigurationUtil.ConfigName.KEY_Pinpoint_SENDERID, context);
				}
			}
			if (StringUtil.isBlank(senderId)) {
				senderId = ConfigurationUtil.getStringConfig(ConfigurationUtil.ConfigName.KEY_Pinpoint_SENDERID, context);
			}
       }
       catch (Exception e) {
    	   LogUtil.e("AndroidMainfest-SenderID=null:"+e.toString());
       }
		LogUtil.d("SDK_config getGcmSenderId:" + senderId);
		return senderId;
	}

	/**
	 * Cached by initConstants: true unless the manifest sets GAMI_PAYSDK_EXNET, and null before
	 * init.
	 */
	public Boolean isExnet() {
		LogUtil.d("SDK_config isExnet:" + exNet);
		return exNet;
	}

	/**
	 * Empty string when the manifest has no GAMI_PAYSDK_PKGNAME and in UniteCell builds.
	 */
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
	 * Triggers loading without going through getInstance; it does nothing once init has succeeded
	 * and throws RuntimeException on failure.
	 */
	public static void publicInitConstants(Context context) {
		instance.initConstants(context);
	}
	
	/**
	 * Private so getInstance hands out the only instance.
	 */
	private AndroidManifestConstants(){}

	/**
	 * Fills every cached field in one pass and sets hasInit only after the required values pass
	 * their checks. The lock is reentrant, so a call from inside getInstance's synchronized block
	 * does not deadlock. Any failure, such as a missing package or a blank cpid, gameid or
	 * channel, is rethrown as RuntimeException with the prefix "initConstants error: ". Fields
	 * assigned before the failure keep their values.
	 */
	private void initConstants(Context context) {
		if (hasInit) {
			Log.d("setest","initConstants: hasInit");
			return;
		}
		
		synchronized (instance) {
			if (hasInit) {
				Log.d("setest","initConstants2: hasInit");
				return;
			}
			
			try {
				Log.d("setest","get dev key: " + ConfigurationUtil.ConfigName.KEY_AFKEY);
				// The dev key comes from the asset config in every build and may be empty without
				// failing init.
				afDevKey = ConfigurationUtil.getStringConfig(ConfigurationUtil.ConfigName.KEY_AFKEY, context);
				Log.d("setest","dev key is " + (StringUtil.isBlank(afDevKey) ? "empty" : "set"));
				// UniteCell builds take everything from the asset config and fix test mode off,
				// exNet on and the origin package name empty.
				if (MergeVersionManager.isUniteCell()) {
					LogUtil.d("AppInitCmd initConstants 1");
					isTestMode = false;
					cpid = ConfigurationUtil.getStringConfig(ConfigurationUtil.ConfigName.KEY_CPID, context);
					LogUtil.d("AppInitCmd initConstants 2");
					gameid = ConfigurationUtil.getStringConfig(ConfigurationUtil.ConfigName.KEY_GAMEID, context);
					// Checked before the channel is resolved, so a blank id stops init early.
					if (StringUtil.isBlank(cpid)) {
						throw new Exception("cpid is null");
					}
					if (StringUtil.isBlank(gameid)) {
						throw new Exception("gameid is null");
					}
					LogUtil.d("AppInitCmd initConstants 3");
					// A saved debug channel id replaces the configured one; e.g. a stored "x"
					// becomes the channel whatever the asset config holds.
					String injectchannelId = getDebugConfig(context, "channelid", null);
					channel = TextUtils.isEmpty(injectchannelId) ? ConfigurationUtil.getStringConfig(ConfigurationUtil.ConfigName.KEY_CHANNEL_ID, context) : injectchannelId;
					if (StringUtil.isBlank(channel)) {
						throw new Exception("channel is null");
					}
					LogUtil.d("AppInitCmd initConstants 4");
					exNet = true;
					originPackageName = "";
				} else {
					// Other builds read manifest meta-data: a key that is present wins, otherwise
					// the asset config or a fixed default is used.
					ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
					Bundle bundle = ai.metaData;
					if (bundle != null) {
						// containsKey is tested first so that a missing key takes the fallback
						// path and its log line.
						if (bundle.containsKey("GAMI_PAYSDK_TMODE")) {
							isTestMode = bundle.getBoolean("GAMI_PAYSDK_TMODE");
						} else {
							isTestMode = false;
							LogUtil.d("bundle is null or have not isTestMode data " + isTestMode);
						}
						if (bundle.containsKey("GAMI_PAYSDK_CPID")) {
							cpid = bundle.getString("GAMI_PAYSDK_CPID");
						} else {
							cpid = ConfigurationUtil.getStringConfig(ConfigurationUtil.ConfigName.KEY_CPID, context);
							LogUtil.d("bundle is null or have not cpid key " + cpid);
						}
						if (bundle.containsKey("GAMI_PAYSDK_GAMEID")) {
							gameid = bundle.getString("GAMI_PAYSDK_GAMEID");
						} else {
							gameid = ConfigurationUtil.getStringConfig(ConfigurationUtil.ConfigName.KEY_GAMEID, context);
							LogUtil.d("bundle is null or have not gameid key " + gameid);
						}

						String injectchannelId = getDebugConfig(context, "channelid", null);
						if (bundle.containsKey("GAMI_PAYSDK_CHANNEL")) {
							channel = TextUtils.isEmpty(injectchannelId) ? bundle.getString("GAMI_PAYSDK_CHANNEL") : injectchannelId;
						} else {
							channel = TextUtils.isEmpty(injectchannelId) ? ConfigurationUtil.getStringConfig(ConfigurationUtil.ConfigName.KEY_CHANNEL_ID, context) : injectchannelId;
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
					} else {
						isTestMode = false;
						cpid = ConfigurationUtil.getStringConfig(ConfigurationUtil.ConfigName.KEY_CPID, context);
						gameid = ConfigurationUtil.getStringConfig(ConfigurationUtil.ConfigName.KEY_GAMEID, context);
						String injectchannelId = getDebugConfig(context, "channelid", null);
						channel = TextUtils.isEmpty(injectchannelId) ? ConfigurationUtil.getStringConfig(ConfigurationUtil.ConfigName.KEY_CHANNEL_ID, context) : injectchannelId;
						exNet = true;
						originPackageName = "";
					}
					// Required values: a blank one aborts init before hasInit is set.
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

        		// Normalization shared by both branches: null flags get their defaults.
        		if(isTestMode == null){
        			isTestMode = false;
        		}
        		if(cpid == null){
        			throw new RuntimeException("initConstants error: GAMI_PAYSDK_CPID not found");
    			}
        		if(gameid == null){
        			throw new RuntimeException("initConstants error: GAMI_PAYSDK_GAMEID not found");
    			}
        		if(channel == null){
        			throw new RuntimeException("initConstants error: GAMI_PAYSDK_CHANNEL not found");
    			}
        		if(exNet == null){
        			exNet = true;
    			}
        		if(originPackageName == null && isTestMode){
        			LogUtil.e("pkgname is null");
    			}
        		// Marks success; reached only when no check above threw.
        		hasInit = true;
        		LogUtil.d("AppInitCmd initConstants 5");

        	} catch (Exception exception) {
        		exception.printStackTrace();
        		throw new RuntimeException("initConstants error: " + exception.getMessage(), exception);
        	}
		}
	}
}
