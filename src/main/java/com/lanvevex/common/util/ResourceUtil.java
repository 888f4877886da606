/*
 * Resolves resource ids, colors and strings by name by reading static fields of generated R$<type>
 * classes, and reads text from assets or raw resources. init sets process-wide static state that
 * every later lookup consults. That state is an override package, a fallback package, a class
 * loader and a Resources object. Id lookups try the context's package name and then the origin
 * package name from AndroidManifestConstants. When both fail they show a centered toast and return
 * 0 or an empty array. The color and string helpers return the caller's default on any exception.
 */
package com.lanvevex.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.lanvevex.paysdk.config.AndroidManifestConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

public class ResourceUtil {
	/**
	 * Blank means no override. When set, it replaces the package passed in on every first R
	 * lookup.
	 */
	private static String sPackageName;
	/**
	 * Package for the second R lookup. When blank, the package of the first try is reused.
	 */
	private static String sTestPackageName;

	/**
	 * When null, classes are loaded with Class.forName.
	 */
	private static ClassLoader sClassLoader;
	/**
	 * When non-null, colors and strings are read from these Resources instead of the context's.
	 */
	private static Resources sResources;

	public static void init(String proxyPackageName, String testPackageName, ClassLoader classLoader, Resources res) {
		sPackageName = proxyPackageName;
		sTestPackageName = testPackageName;
		sClassLoader = classLoader;
		sResources = res;
	}
	

	/**
	 * Returns 0 after the toast when both packages fail. In the color and string helpers that 0
	 * makes the Resources call throw, so their defaults are returned.
	 */
	public static int getIdByReflection(Context c, String className, String resName) {
		int resId = 0;
		try {
			resId = getRealIdByRefection(c.getPackageName(), className, resName);
		} catch (Exception e) {
			Log.e("djtest", "ry-1:" + className + "-" + resName);
			String adPackageName = AndroidManifestConstants.getInstance(c).getOriginPackageName();
			try {
				resId = getRealIdByRefection(adPackageName, className, resName);
			} catch (Exception e2) {
				Log.e("djtest", "ry-2:" + className + "-" + resName);
				Toast toast = Toast.makeText(c, className + ":" + resName + "resource not found, "
						+ e.getMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, 150);
				toast.show();
			}
		}
		return resId;
	}

	/**
	 * Lookup order: sPackageName if non-blank, else packageName; on any failure, sTestPackageName
	 * if non-blank, else the package chosen first. A failure on the second try throws. Example:
	 * className "string" and resName "title" read field title of <pkg>.R$string.
	 */
	public static int getRealIdByRefection(String packageName, String className, String resName) throws Exception {
		int resId = 0;

		try {
			packageName = StringUtil.isBlank(sPackageName) ? packageName : sPackageName;
			Class<?> cls = getClass(packageName + ".R$" + className);
			Field f = cls.getField(resName);
			// For a static field the object argument is ignored, so passing resName has no effect.
			resId = f.getInt(resName);
		} catch (Exception e) {
			try {
				packageName = StringUtil.isBlank(sTestPackageName) ? packageName : sTestPackageName;
				Class<?> cls = getClass(packageName + ".R$" + className);
				Field f = cls.getField(resName);
				resId = f.getInt(resName);
			} catch (Exception e2) {
				throw e2;
			}
		}

		return resId;
	}
	
	/**
	 * Reads R of the context's package through the default class loader. On failure it asks
	 * getIdentifier, which returns 0 when no such resource exists.
	 */
	public static int getOriginRealIdByRefection(Context c, String className, String resName) {
		int resId = 0;
		try {
			String resClass = c.getPackageName()+".R$" + className;
			Class<?> cls = Class.forName(resClass);
			Field f = cls.getField(resName);
			resId = f.getInt(resName);
		} catch (Exception e) {
			resId = c.getResources().getIdentifier(resName, className, c.getPackageName());
			Log.e("djtest", className + "-" + resName);
		}
		return resId;
	}

	/**
	 * ClassNotFoundException propagates, which sends the callers to their next fallback.
	 */
	private static Class<?> getClass(String className) throws ClassNotFoundException {
		Class<?> lCls = null;
		if (sClassLoader != null) {
			lCls = sClassLoader.loadClass(className);
		} else {
			lCls = Class.forName(className);
		}
		return lCls;
	}

	/**
	 * Returns an empty array rather than null when both packages fail.
	 */
	public static int[] getIdsByReflection(Context c, String className, String resName) {
		int[] list = null;
		try {
			list = getRealIdsByRefection(c.getPackageName(), className, resName);
		} catch (Exception e) {
			String adPackageName = AndroidManifestConstants.getInstance(c).getOriginPackageName();
			try {
				list = getRealIdsByRefection(adPackageName, className, resName);
			} catch (Exception e2) {
				Toast toast = Toast.makeText(c, "resource not found, " + e.getMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, 150);
				toast.show();
				list = new int[0];
			}
		}
		return list;
	}

	/**
	 * As in the single-id lookup, a failure on the second try propagates to the caller.
	 */
	private static int[] getRealIdsByRefection(String packageName, String className, String resName) throws Exception {
		int[] list = null;

		try {
			packageName = StringUtil.isBlank(sPackageName) ? packageName : sPackageName;
			Class<?> cls = getClass(packageName + ".R$" + className);
			Field f = cls.getField(resName);
			// Intended for int[] fields. Any other field type throws ClassCastException here,
			// which moves the lookup to the fallback package.
			list = (int[]) f.get(resName);
		} catch (Exception e) {
			packageName = StringUtil.isBlank(sTestPackageName) ? packageName : sTestPackageName;
			Class<?> cls = getClass(packageName + ".R$" + className);
			Field f = cls.getField(resName);
			Object obj = f.get(resName);
			list = (int[]) obj;
		}
		return list;
	}

	public static int getResourceColor(Context c, String resName, int defaultColor) {
		int color = defaultColor;
		try {
			Resources res = c.getResources();
			res = sResources != null ? sResources : res;
			color = res.getColor(getIdByReflection(c, "color", resName));
		} catch (Exception ignored) {
		}
		return color;
	}

	public static String getResourceString(Context c, String resName, String defaultValue) {
		String value = defaultValue;
		try {
			Resources res = c.getResources();
			res = sResources != null ? sResources : res;
			value = res.getString(getIdByReflection(c, "string", resName));
		} catch (Exception ignored) {
		}
		return value;
	}

	public static String getResourceString(Context c, String resName) {
		return getResourceString(c, resName, "");
	}
	
	/**
	 * Lines are appended without their terminators, so "a\nb" comes back as "ab". Returns null for
	 * a null context, an empty name or a read error. Bytes are decoded with the platform default
	 * charset.
	 */
	public static String geFileFromAssets(Context context, String fileName) {
		String result = null;
		if (context != null && !StringUtil.isEmpty(fileName)) {
			StringBuilder builder = new StringBuilder("");
			InputStreamReader in = null;
			try {
				in = new InputStreamReader(context.getResources().getAssets().open( fileName ));
				BufferedReader br = new BufferedReader(in);
				
				String line ;
				while ((line = br.readLine()) != null){
					builder.append(line);
				}
				
				result = builder.toString();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(in);
			}
		}
		
		return result;
	}
	
	/**
	 * Same joining and null rules as the asset reader. A missing resId throws
	 * Resources.NotFoundException, which this catch does not handle.
	 */
	public static String geFileFromRaw(Context context, int resId) {
		String result = null;
		if (context != null) {
			StringBuilder builder = new StringBuilder();
			InputStreamReader in = null;
			try {
				in = new InputStreamReader(context.getResources().openRawResource(resId));
				BufferedReader bf = new BufferedReader(in);
				
				String line;
				while ((line = bf.readLine()) != null) {
					builder.append(line);
				}
				
				result = builder.toString();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(in);
			}
		}
		
		return result;
	}

	/**
	 * Closing the reader also closes the stream it wraps.
	 */
	private static void closeQuietly(InputStreamReader in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}
}
