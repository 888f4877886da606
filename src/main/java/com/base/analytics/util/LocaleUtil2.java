/*
 * Returns the locale the app should use. On API 24 and later it reads Android's LocaleList through
 * reflection; on older versions, or on any failure, it falls back to Locale.getDefault(). init
 * must run first to store the Resources and the application Context in static fields. The
 * reflection handles are looked up once and cached in the other static fields for later calls.
 */
package com.base.analytics.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class LocaleUtil2 {
	private static Resources resources = null;
	private static Context context = null;
	private static Class localeListClass = null;
	private static Method localeListGetMethod = null;
	private static Method localeListIsEmptyMethod = null;
	private static Method configGetLocalesMethod = null;
	private static Method localeListGetDefaultMethod = null;
	private static Method configSetLocalesMethod = null;
	private static Method localeListSizeMethod = null;
	private static Method assetGetNonSystemLocalesMethod = null;
	private static Method isPseudoLocalesOnlyMethod = null;
	private static Method getFirstMatchMethod = null;
	private static Method notEmptyMethod = null;
	

	public static Locale getLocale() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				// The class and the two methods needed for the plain path are cached on the first
				// API 24+ call, even if init has not run.
				if (localeListClass == null) {
					localeListClass = Class.forName("android.os.LocaleList");
					configGetLocalesMethod = Configuration.class
							.getDeclaredMethod("getLocales");
					configGetLocalesMethod.setAccessible(true);
					localeListGetMethod = localeListClass.getDeclaredMethod(
							"get", int.class);
				}
				// Without init this branch throws, and the outer catch turns that into the
				// Locale.getDefault() fallback.
				if (resources != null && context != null) {
					try {
						// The best-match handles are all cached together on the first call made
						// after init.
						if (localeListIsEmptyMethod == null) {
							localeListIsEmptyMethod = localeListClass
									.getDeclaredMethod("isEmpty");
							localeListIsEmptyMethod.setAccessible(true);
							localeListGetDefaultMethod = localeListClass
									.getDeclaredMethod("getDefault");
							localeListGetDefaultMethod.setAccessible(true);
							configSetLocalesMethod = Configuration.class
									.getDeclaredMethod("setLocales",
											localeListClass);
							configSetLocalesMethod.setAccessible(true);
							localeListSizeMethod = localeListClass.getDeclaredMethod("size");
							localeListSizeMethod.setAccessible(true);
							assetGetNonSystemLocalesMethod = AssetManager.class.getDeclaredMethod("getNonSystemLocales");
							assetGetNonSystemLocalesMethod.setAccessible(true);
							isPseudoLocalesOnlyMethod = localeListClass
									.getDeclaredMethod("isPseudoLocalesOnly",String[].class);
							isPseudoLocalesOnlyMethod.setAccessible(true);
							getFirstMatchMethod = localeListClass.getDeclaredMethod(
									"getFirstMatchWithEnglishSupported", String[].class);
							getFirstMatchMethod.setAccessible(true);

						}
						Object locale = localeListGetDefaultMethod
						.invoke(null);
						int size = (int)localeListSizeMethod.invoke(locale);
						// Matching against the app's own locales runs only when the default list
						// has two or more entries. The non-system asset locales are tried first,
						// then all asset locales. If both contain only pseudo-locales, no match is
						// attempted.
						if(size>1){
							String[] locales = (String[])assetGetNonSystemLocalesMethod.invoke(resources.getAssets());
							if((boolean)isPseudoLocalesOnlyMethod.invoke(null,new Object[]{locales})){
								locales = resources.getAssets().getLocales();
								if((boolean)isPseudoLocalesOnlyMethod.invoke(null,new Object[]{locales})){
									locales = null;
								}
							}
							if(locales!=null){
								Locale ret = (Locale) getFirstMatchMethod
							.invoke(locale,new Object[]{locales});
								Logger.debug("getlocal from bestLocale succeeed:"+ret);
								return ret;
							}
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} 
					catch(Exception e) {
						e.printStackTrace();
					}
					// Reached when the list has one entry, when the assets offer only
					// pseudo-locales, or when the matching path throws. It returns the first
					// locale of the application context's configuration.
					Configuration config = context.getResources()
							.getConfiguration();
					Object locales = configGetLocalesMethod
							.invoke(config);

					Locale ret = (Locale) localeListGetMethod.invoke(locales, 0);
					Logger.debug("getlocal from LocaleList succeeed");
					return ret;

				} else {
					throw new Exception("need to init LocalUtil");
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Logger.debug("getlocal from LocaleList fail");
		}
		return Locale.getDefault();
	}

	/**
	 * Stores the application context rather than the one passed in. A null context is caught,
	 * which leaves context unset while resources has already been assigned.
	 */
	public static void init(Context context, Resources resources1) {
		try {
			resources = resources1;
			LocaleUtil2.context = context.getApplicationContext();
		}
		catch(Exception e){
			e.printStackTrace();
		}

	}

}
