/*
 * Rebuilds a private preferences store of debug settings from marker entries packed in the
 * installed APK. readConfig wipes the store, then walks every zip entry and hands each name
 * starting with META-INF/gamiplay_ to parseConfig, which turns that name into one key/value pair.
 * getDebugConfig reads those pairs back, so it returns the caller's default until readConfig has
 * stored a matching entry.
 */
package com.syvolor.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.lanvevex.common.util.LogUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SyvolorDebugConfig {
	private static String preferencesName = "GamiplayDebugConfig";

	public static void readConfig(Context context) {
		ApplicationInfo ai = context.getApplicationInfo();
		String dir = ai.sourceDir;
		Log.d("setest", "app source dir: " + dir);
		ZipFile zipFile = null;

		// 清空
		SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		// Clearing first means keys whose marker entries are no longer in the APK don't linger
		// after a rerun.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.apply();

		try {
			//open the Zip File
			zipFile = new ZipFile(dir);

			// 读取配置
			if (zipFile == null) {
				Log.d("setest", "zip file is null");
			}

			Log.d("setest", "BuildConfig.debugConfigMeta is" + "META-INF/gamiplay_");
			Enumeration<?> emu = zipFile.entries();
			while (emu.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) emu.nextElement();
				String name = entry.getName();
				if (name.startsWith("META-INF/gamiplay_")) {
					Log.d("setest", "find META-INF/gamiplay_xx: " + name);

					LogUtil.d(name);
					parseConfig(context, name);
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (zipFile != null) {
					zipFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void parseConfig(Context context, String meta) {
		// grab the pref settings
		SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		// start editing sharedPreferences
		SharedPreferences.Editor editorAfter = sharedPreferences.edit();
		//find position
		int firstUnderlineNum = meta.indexOf("_");
		// The key is the text between the first and last underscore, and the value is the text
		// after the last: META-INF/gamiplay_a_b_c stores a_b -> c. A name with only one underscore
		// makes begin exceed end, so substring throws.
		int lastUnderlineNum = meta.lastIndexOf("_");
		//setting it
		editorAfter.putString(meta.substring(firstUnderlineNum + 1, lastUnderlineNum), meta.substring(lastUnderlineNum + 1));
		editorAfter.apply();
	}

	/**
	 * Returns defaultValue when no marker entry produced this key.
	 */
	public static String getDebugConfig(Context context, String key, String defaultValue) {
		// grab the pref settings
		SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, defaultValue);
	}
}
