/*
 * Works out the locale the app should display. On Android 7.0 and later, getLocale reaches
 * android.os.LocaleList and several hidden methods by reflection, caching each Method in a static
 * field after the first lookup. When the system lists more than one language, it picks the best
 * match among the locales present in the app's assets. Otherwise, or if that fails, it takes the
 * first locale of the application configuration. init must run first to supply the Resources and
 * context. Without it, below 7.0, or on a failure in the outer lookup, Locale.getDefault() is
 * returned.
 */
package com.syvolor.locale;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.ReflactUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public final class LocaleUtil2 {

	/**
	 * Set only by init; getLocale needs both this and appContext non-null to use the LocaleList
	 * path.
	 */
	private static Resources resources = null;
	private static Context appContext = null;

	private static Class localeListClass = null;
	private static Method localeListGetMethod = null;
	private static Method localeListIsEmptyMethod = null;
	private static Method configGetLocalesMethod = null;

	private static Method localeListGetDefaultMethod = null;
	private static Method configSetLocalesMethod = null;
	private static Method localeListSizeMethod = null;
	private static Method assetGetNonSystemLocalesMethod = null;
	private static Method localeListIsPseudoLocalesOnlyMethod = null;
	private static Method localeListGetFirstMatchMethod = null;

	private static Method unusedMethod = null;

	public static Locale getLocale() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// for android 7.0
			try {
				if (localeListClass == null) {
					localeListClass = Class.forName("android.os.LocaleList");

					configGetLocalesMethod = Configuration.class.getDeclaredMethod("getLocales");
					configGetLocalesMethod.setAccessible(true);

					localeListGetMethod = localeListClass.getDeclaredMethod("get", int.class);
				}

				if (resources != null && appContext != null) {
					try {
						// localeListIsEmptyMethod marks the whole group: while it is null, all the
						// remaining handles are looked up together.
						if (localeListIsEmptyMethod == null) {
							localeListIsEmptyMethod = localeListClass.getDeclaredMethod("isEmpty");
							localeListIsEmptyMethod.setAccessible(true);

							localeListGetDefaultMethod = localeListClass.getDeclaredMethod("getDefault");
							localeListGetDefaultMethod.setAccessible(true);

							configSetLocalesMethod = Configuration.class.getDeclaredMethod("setLocales", localeListClass);
							configSetLocalesMethod.setAccessible(true);

							localeListSizeMethod = localeListClass.getDeclaredMethod("size");
							localeListSizeMethod.setAccessible(true);

							assetGetNonSystemLocalesMethod = ReflactUtil.getHiddenMethod(AssetManager.class, "getNonSystemLocales");

							localeListIsPseudoLocalesOnlyMethod = ReflactUtil.getHiddenMethod(localeListClass, "isPseudoLocalesOnly", String[].class);

							localeListGetFirstMatchMethod = localeListClass.getDeclaredMethod("getFirstMatchWithEnglishSupported", String[].class);
							localeListGetFirstMatchMethod.setAccessible(true);
						}

						{
							// getDefault is static, hence the null receiver; it yields the
							// system-wide language list.
							Object list = localeListGetDefaultMethod.invoke(null);

							if ((Integer) localeListSizeMethod.invoke(list) > 1) {// 系统设置了多种语言时，按资源里的语言挑选最匹配的
								// 先取非系统的语言，只有伪语言时改取全部语言，仍只有伪语言则放弃
                                String[] localesStrings = (String[]) assetGetNonSystemLocalesMethod.invoke(
                                        resources.getAssets());

                                // The String[] is wrapped in an Object[] so reflection passes it
                                // as one argument instead of spreading it as varargs. Non-system
                                // locales are tried first, then all asset locales. A null result
                                // means both sets held only pseudo-locales.
                                if ((Boolean)localeListIsPseudoLocalesOnlyMethod.invoke(null, new Object[]{localesStrings})){
                                    localesStrings = resources.getAssets().getLocales();
                                    if ((Boolean)localeListIsPseudoLocalesOnlyMethod.invoke(null, new Object[]{localesStrings})){
                                        localesStrings = null;
                                    }
                                }

                                // When this is null, the code falls through to the configuration's
                                // first locale below.
                                if (localesStrings != null) {
                                    // 获取最匹配的语言
                                    Locale bestLocale = (Locale) localeListGetFirstMatchMethod.invoke(list, new Object[]{localesStrings});


                                    LogUtil.d("getlocal from bestLocale succeeed:" + bestLocale);
                                    return bestLocale;
                                }
							}
						}
					} catch (NoSuchMethodException nsme) {
						nsme.printStackTrace();
					} catch (InvocationTargetException ite) {
						ite.printStackTrace();
					} catch (IllegalAccessException iae) {
						iae.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// 获取所设的language
					Configuration conf = appContext.getResources().getConfiguration();
					// Reached with a single system language, with no usable asset locales, or
					// after any exception in the matching block.
					Object list = configGetLocalesMethod.invoke(conf);
					Locale locale = (Locale) localeListGetMethod.invoke(list, 0);

					LogUtil.d("getlocal from LocaleList succeeed");
					return locale;
				} else {
					// The outer catch-all catches this, so an uninitialized call still ends at
					// Locale.getDefault().
					throw new Exception("need to init LocalUtil");
				}
			} catch (NoSuchMethodException nsme) {
				nsme.printStackTrace();
			} catch (IllegalAccessException iae) {
				iae.printStackTrace();
			} catch (InvocationTargetException ite) {
				ite.printStackTrace();
			} catch (ClassNotFoundException cnfe) {
				cnfe.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			LogUtil.d("getlocal from LocaleList fail");
		}

		return Locale.getDefault();
	}

	/**
	 * Keeps the application context rather than the given one, so a short-lived Activity passed
	 * here isn't held in the static field.
	 */
	public static void init(Context context, Resources resources) {
		try {
			LocaleUtil2.resources = resources;
			appContext = context.getApplicationContext();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
