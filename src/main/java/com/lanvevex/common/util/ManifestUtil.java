/*
 * Reads this app's manifest meta-data by key and converts it to the requested type. readKey
 * returns null when the package lookup fails or no meta-data exists; each typed getter then falls
 * back to its default, as it also does for an unexpected type or a parse failure.
 */
package com.lanvevex.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ManifestUtil {
	
	/**
	 * 获取AndroidManifest中的meta-data配置信息
	 * 
	 * @param keyName
	 * @return
	 */
	private static Object readKey(Context context , String keyName) {
	
		Object o = null;
		try {
			ApplicationInfo appi = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = appi.metaData;
			// 没有配置任何meta-data时 metaData 为 null
			if (bundle != null) {
				o = bundle.get(keyName);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return o;
	}

	public static int getInt(Context context ,String keyName, int defVal) {

		int res = defVal;
		try {

			Object obj = readKey(context ,keyName);
			if (obj instanceof Integer) {
				res = (Integer) obj;
			} else if (obj instanceof String) {
				// "12" gives 12; "abc" throws NumberFormatException, which the catch turns into
				// defVal. Other types, such as Float, keep defVal.
				res = Integer.valueOf((String) obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = defVal;
		}
		return res;
	}

	public static String getString(Context context,String keyName, String defVal) {

		String res = defVal;
		try {

			Object obj = readKey(context ,keyName);
			if (obj instanceof String) {
				res = (String) obj;
			} else if (obj instanceof Integer) {
				// Integer and Boolean values become text such as "7" or "true"; other types keep
				// defVal.
				res = "" + obj;
			} else if (obj instanceof Boolean) {
				res = "" + obj;
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = defVal;
		}
		return res;
	}

	public static Boolean getBoolean(Context context ,String keyName, boolean defVal) {

		Boolean res = defVal;
		try {

			Object obj = readKey(context,keyName);
			if (obj instanceof Boolean) {
				res = (Boolean) obj;
			} else if (obj instanceof String) {
				// Boolean.valueOf is true only for "true" in any letter case; any other string
				// gives false, not defVal.
				res = Boolean.valueOf((String) obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = defVal;
		}
		return res;
	}

	public static Object get(Context context ,String keyName) {
		return readKey(context,keyName);
	}
}
