/*
 * Loads one packaged asset, strips a four-character header, reverses and decodes the rest into a
 * JSON object, and caches that object process-wide. Both getters go through loadConfig, so the
 * first call pays for the asset read and every later call reuses the cached object. This includes
 * the empty object left behind after a failed load, so a failure is never retried. Keys are looked
 * up by the string each ConfigKey constant carries.
 */
package com.syvolor.paysdk.config;

import android.content.Context;
import android.util.Log;

import com.lanvevex.common.system.StringCodec;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class AssetConfig
{

	/**
	 * Set by the first loadConfig call and never cleared afterwards; null only before that first
	 * load.
	 */
	private static JSONObject cache = null;

	public enum ConfigKey
	{
		KEY_CPID("cpId"),
		KEY_GAMEID("gameId"),
		KEY_CHANNEL_ID("channelId"),
		KEY_AFKEY("afDevKey"),
		KEY_RES_STATE("ResState"),
		KEY_USEPRE_ACCOUNT("usePreAccount"),
		KEY_UseGameIdAccount("UseGameIdAccount"),

		KEY_FB_LOGIN_ID("FBLoginId"),
		KEY_FB_PROMTE_ID("FBPromteId"),

		KEY_PINPOINT_POOLID("PinpointPoolId"),
		KEY_PINNPOINT_APPID("PinpointAppId"),
		KEY_Pinpoint_SENDERID("PinpointSenderId"),
		
		KEY_Unique_FB("UniqueFB"),
		
		KEY_Pub_channel("PubChannel"),
		
		KEY_google_app_id("google_app_id"),
		KEY_google_api_key("google_api_key"),
		KEY_firebase_database_url("firebase_database_url"),
		KEY_ga_trackingId("ga_trackingId"),
		KEY_gcm_defaultSenderId("gcm_defaultSenderId"),
		KEY_google_storage_bucket("google_storage_bucket"),
		KEY_project_id("project_id"),
		
		;

		private String value;

		private ConfigKey(String value)
		{
			this.value = value;
		}

		/**
		 * Returns the JSON key rather than the constant name, and that key is what the getters
		 * pass to the JSON lookups.
		 */
		public final String toString()
		{
			return value;
		}
	}

	private static JSONObject loadConfig(Context context)
	{
		// Fast path without taking the lock; the lock and second check below stop two first-time
		// callers from both reading the asset.
		JSONObject config = cache;
		if (config != null)
			return config;

		synchronized (AssetConfig.class)
		{
			if (cache != null)
				return cache;
			
			StringBuilder sb = new StringBuilder();
			try
			{

				InputStream in = null;
				try
				{
					Log.d("setest", "try open: AppResorce " + ",assets: "
							+ context.getAssets().toString());
					in = context.getAssets().open("AppResorce");
				} catch (Throwable e)
				{
					Log.d("setest", "try open: AppResorce fail");
				}

				// When the exact name can't be opened, falls back to the first asset in the root
				// listing whose name starts with AppResorce.
				if (null == in)
				{

					Log.d("setest", "in is null");

					context.getAssets().list("");

					String configFileList[] = context.getAssets().list("");
					String configFile = null;
					for (String file : configFileList)
					{
						Log.d("setest", "asset filename: " + file);
						if (file.startsWith("AppResorce"))
						{
							configFile = file;
							break;
						}
					}

					if (configFile == null)
					{
						Log.e("djtest", "not found configFile");
						throw new Exception("not found configFile");
					}

					in = context.getAssets().open(configFile);
				}

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));

				String line;
				// readLine drops line terminators, so a multi-line file is joined into one string
				// with no separators between lines.
				while ((line = reader.readLine()) != null)
				{
					sb.append(line);
				}

				// At least one character must follow the four-character header, so a file of
				// exactly four characters is rejected here.
				if (sb.length() <= 4)
				{
					throw new Exception("configFile append header size error");
				}

				// drop the 4-char header, reverse the rest, then decode it
				String retval = sb.delete(0, 4).reverse().toString();
				// Example: content HHHHcba keeps cba, which is reversed to abc and then decoded
				// and parsed as JSON.
				retval = new String(StringCodec.decode(retval));
				cache = new JSONObject(retval);

			} catch (Exception e)
			{

				e.printStackTrace();

				// Any failure along the way leaves an empty object in the cache, so later lookups
				// fall back to defaults and the asset is not read again.
				cache = new JSONObject();
			}
		}

		return cache;

	}

	public static String getString(ConfigKey configKey, Context context)
	{
		JSONObject config = loadConfig(context);
		// optString yields an empty string, not null, for a missing key.
		return config == null ? null : config.optString(configKey.toString());
	}

	public static boolean getBoolean(ConfigKey configKey, boolean dValue,
			Context context)
	{
		try
		{
			JSONObject config = loadConfig(context);
			// A missing key, or a value that can't be read as a boolean, yields dValue.
			return config == null ? dValue : config.optBoolean(
					configKey.toString(),
					dValue);
		} catch (Exception e)
		{
		}

		return dValue;
	}

}
