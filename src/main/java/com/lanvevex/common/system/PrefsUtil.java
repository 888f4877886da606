/*
 * Reads and writes SharedPreferences in MODE_PRIVATE files. Named-file getters log exceptions and
 * return the default, and named-file setters return false when one is thrown. Default-file methods
 * call SharedPreferences directly. setFlagTrue and isFlagSet keep string markers in the default
 * file, and AppMarket keys them by package name.
 */
package com.lanvevex.common.system;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvevex.common.util.LogUtil;

/**
 * The get and put methods take a file name and return defaults on exceptions. The Default* and
 * flag methods use DEFAULT_PREFS_NAME and let exceptions propagate.
 */
public final class PrefsUtil {

	/**
	 * Public and non-final. Reassigning it redirects every Default* and flag method to another
	 * file, and values written under the old name stay in the old file.
	 */
	public static String DEFAULT_PREFS_NAME = "Android_Common_prefs";

	public static String getString(Context context, String sharedPrefsFileName, String key, String defOption) {
		String rst = defOption;

		try {
			// A value stored under key with another type makes getString throw ClassCastException.
			// The exception is logged and defOption returned.
			rst = context.getSharedPreferences(sharedPrefsFileName, Context.MODE_PRIVATE).getString(key, defOption);
		} catch (Exception e) {
			LogUtil.e(e);
		}

		return rst;
	}

	public static int getInt(Context context, String sharedPrefsFileName, String key, int defInt) {
		int result = defInt;
		try {
			result = context.getSharedPreferences(sharedPrefsFileName, Context.MODE_PRIVATE).getInt(key, defInt);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return result;
	}

	public static boolean getBoolean(Context context, String sharedPreferencesFileName, String key, boolean defBoolean) {
		boolean result = defBoolean;
		try {
			result = context.getSharedPreferences(sharedPreferencesFileName, Context.MODE_PRIVATE).getBoolean(key, defBoolean);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return result;
	}

	public static long getLong(Context context, String sharedPreferencesFileName, String key, long defLong) {
		long result = defLong;
		try {
			result = context.getSharedPreferences(sharedPreferencesFileName, Context.MODE_PRIVATE).getLong(key, defLong);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return result;
	}

	public static boolean putString(Context context, String sharedPreferencesFileName, String key, String value) {
		boolean flag = true;
		try {
			// commit()'s result is not checked, so true means only that no exception was thrown.
			context.getSharedPreferences(sharedPreferencesFileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * value is a boxed Boolean. A null unboxes with an exception inside the try, so the method
	 * returns false.
	 */
	public static boolean putBoolean(Context context, String sharedPreferencesFileName, String key, Boolean value) {
		boolean flag = true;
		try {
			context.getSharedPreferences(sharedPreferencesFileName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	public static boolean putInt(Context context, String sharedPreferencesFileName, String key, int value) {
		boolean flag = true;
		try {
			context.getSharedPreferences(sharedPreferencesFileName, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	public static boolean putLong(Context context, String sharedPreferencesFileName, String key, long value) {
		boolean flag = true;
		try {
			context.getSharedPreferences(sharedPreferencesFileName, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	public static boolean putDefaultString(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// Returns commit()'s own result, unlike the named-file put methods.
		return editor.commit();
	}

	public static String getDefaultString(Context context, String key) {
		// Returns null when the key is absent.
		return context.getSharedPreferences(DEFAULT_PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static boolean putDefaultInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	public static int getDefaultInt(Context context, String key, int defValue) {
		return context.getSharedPreferences(DEFAULT_PREFS_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
	}

	public static boolean putDefaultLong(Context context, String key, long value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	public static long getDefaultLong(Context context, String key) {
		// A missing key reads as -1.
		return getDefaultLongWithDefault(context, key, -1);
	}

	public static long getDefaultLongWithDefault(Context context, String key, long defaultV) {
		return context.getSharedPreferences(DEFAULT_PREFS_NAME, Context.MODE_PRIVATE).getLong(key, defaultV);
	}

	public static boolean putDefaultBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public static boolean getDefaultBoolean(Context context, String key, boolean value) {
		return context.getSharedPreferences(DEFAULT_PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, value);
	}

	public static void setFlagTrue(Context context, String key) {
		SharedPreferences.Editor ed = context.getSharedPreferences(DEFAULT_PREFS_NAME, Context.MODE_PRIVATE).edit();
		// Stored as the string "true", not a boolean, so isFlagSet reads it with getString.
		// Writing the same key through putDefaultBoolean would make isFlagSet throw
		// ClassCastException.
		ed.putString(key, "true");
		ed.commit();
	}

	public static boolean isFlagSet(Context context, String key) {
		// A missing key reads as "", so an unset flag gives false. Only the exact string "true"
		// counts, so putDefaultString(key, "false") clears a flag.
		String value = context.getSharedPreferences(DEFAULT_PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
		return value.equals("true");
	}

}
