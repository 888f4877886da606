/*
 * Rebuilds a private SharedPreferences store of debug settings from marker entries packed into the
 * app's own APK, and serves lookups from that store. readConfig empties the store, walks every zip
 * entry of the APK and hands each name that starts with META-INF/gamiplay_ to parseConfig, which
 * splits the name into a key and a value and saves them. getDebugConfig only reads the store, so
 * it returns the default until readConfig has run.
 */
package com.lanvevex.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanvevex.common.util.LogUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 说明：debug 配置。
 */
public class GamiDebugConfig {

	/**
	 * Store name used by all three methods, so they all read and write the same preferences file.
	 */
	private static String preferencesName = "GamiplayDebugConfig";

	public static void readConfig(Context context) {
		String dir = context.getApplicationInfo().sourceDir;

		Log.d("setest", "app source dir: " + dir);
		SharedPreferences sp = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Clearing before the scan drops any key whose marker entry is no longer in the APK.
		editor.clear();
		editor.apply();

		ZipFile apkFile = null;
		try {
			apkFile = new ZipFile(dir);
			if (apkFile == null) {
				Log.d("setest", "zip file is null");
			}
			Log.d("setest", "BuildConfig.debugConfigMeta is" + "META-INF/gamiplay_");
			Enumeration<?> files = apkFile.entries();
			while (files.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) files.nextElement();
				String name = entry.getName();
				if (name.startsWith("META-INF/gamiplay_")) {
					Log.d("setest", "find META-INF/gamiplay_xx: " + name);
					LogUtil.d(name);
					parseConfig(context, name);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (apkFile != null) {
				try {
					apkFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 条目名形如 META-INF/gamiplay_<key>_<value>
	private static void parseConfig(Context context, String name) {
		// The key runs from just after the first underscore to the last one, and the value is
		// everything after the last one: META-INF/gamiplay_log_level_3 gives key log_level and
		// value 3.
		SharedPreferences sp = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		int index1 = name.indexOf("_");
		int index2 = name.lastIndexOf("_");
		String key = name.substring(index1 + 1, index2);
		String value = name.substring(index2 + 1);
		editor.putString(key, value);
		editor.apply();
	}

	public static String getDebugConfig(Context context, String key, String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		String value = sp.getString(key, defaultValue);
		return value;
	}
}
