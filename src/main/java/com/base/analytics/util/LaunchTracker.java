/*
 * Keeps launch statistics in the "launch_pre" preferences through PrefsUtil. It stores a total
 * launch count, the last launch time, the number of distinct calendar days with a launch, a run of
 * consecutive launch days, and first-launch flags, both global and per versionCode. recordLaunch
 * updates these values together, and each call counts as one launch. The getters read the stored
 * values with their own defaults.
 */
package com.base.analytics.util;

import android.content.Context;
import android.util.Log;

import com.base.analytics.storage.PrefsUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class LaunchTracker {
	
	public static final String PREFS_NAME = "launch_pre";
	static final String FIRST_LAUNCH_KEY = "first_launch";
	static final String LAST_LAUNCH_TIME_KEY = "last_launch_time";
	static final String LAUNCH_DAY_COUNT_KEY = "launch_day_count";
	static final String CONTINU_LAUNCH_DAY_COUNT_KEY = "continu_launch_day_count";
	public static final String LAST_SHARE_TIME_KEY = "last_share_time";
	
	public static final long ONE_MINUTE_MILLIS = 60 * 1000;
	public static final long ONE_HOUR_MILLIS = 60 * ONE_MINUTE_MILLIS;
	public static final long ONE_DAY_MILLIS = 24 * ONE_HOUR_MILLIS;
	
	/**
	 * Reads the previous last_launch_time before overwriting it with now, because the day
	 * comparisons need the old value. Example: previous launch yesterday at 23:00, now 08:00. That
	 * is a different day, so the day count rises by one; isYesterday holds, so the consecutive
	 * count also rises by one. A previous launch three days ago would reset the consecutive count
	 * to 1.
	 */
	public static void recordLaunch(Context paramContext) {
		try {
			PrefsUtil.putInt(paramContext, PREFS_NAME, "lc_count",
					getLaunchCount(paramContext) + 1);
			long l = System.currentTimeMillis();
			long l1 = PrefsUtil.getLong(paramContext, PREFS_NAME,
					"last_launch_time", 0L);
			PrefsUtil.putLong(paramContext, PREFS_NAME, "last_launch_time",
					l);

			if (isFirstLaunch(paramContext)) {
				PrefsUtil.putLong(paramContext, PREFS_NAME, "last_launch_time",
						l);
				// The very first launch counts as day one, and the consecutive count stays at its
				// default of 1.
				setLaunchDayCount(paramContext, 1);
				markNotFirstLaunch(paramContext);

			} else {
				int cd = getLaunchDayCount(paramContext);
				
				// Several launches on the same calendar day change only lc_count and
				// last_launch_time.
				if (!isSameDay(l1, l)) {
					cd++;
					setLaunchDayCount(paramContext, cd);
					if (isYesterday(l1, l)) {
						int ccd = getContinuousLaunchDayCount(paramContext);
						ccd++;
						setContinuousLaunchDayCount(paramContext, ccd);
					} else {
						setContinuousLaunchDayCount(paramContext, 1);
					}

				}

				
			}
			
		} catch (Throwable e) {
			// Any failure is printed and swallowed, so a launch is never interrupted, but the
			// counters may be left partly updated.
			e.printStackTrace();
		}

	}
	
	public static void setLaunchDayCount(Context paramContext,int count) {
		PrefsUtil.putInt(paramContext, PREFS_NAME,
				LAUNCH_DAY_COUNT_KEY, count);
	}
	
	/**
	 * Compares year, month and day of month in the default Calendar's time zone, so 23:59 and
	 * 00:01 the next day count as different days.
	 */
	private static boolean isSameDay(long lastLaunchTime,long toTime) {
		Date dateTo = new Date(lastLaunchTime);
		Date dateNow = new Date(toTime);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateTo);
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTime(dateNow);
		boolean flag_year = calendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR);
		boolean flag_month = calendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH);
		boolean flag_day = false;
		if(flag_year && flag_month){
			flag_day = (calendar.get(Calendar.DAY_OF_MONTH) == currentCalendar
					.get(Calendar.DAY_OF_MONTH));
		}
		return flag_day;
	}


	/**
	 * 获取距离上次启动过来了几天
	 * @return 0 为今天启动过,1是1天前启动过（mCurrentTime - mLastLaunchTime >
	 *         ONE_DAY_MILLIS）,以此类推
	 */
	public static int getDaysSinceLastLaunch(Context paramContext) {
		// Uses elapsed time, not calendar days: 36 hours gives 1. With no stored launch, the
		// default 0 makes this the number of days since the epoch. A stored time in the future
		// gives 0. recordLaunch overwrites the stored time, so right after it runs this returns 0.
		long range = System.currentTimeMillis()
				- PrefsUtil.getLong(paramContext, PREFS_NAME,
						"last_launch_time", 0L);
		if(range<=0){
			return 0;
		}else{
			return (int)(range/ONE_DAY_MILLIS);
		}
	}
	
	public static void setContinuousLaunchDayCount(Context paramContext,int count){
		// Logs directly through Log.d, so this line ignores Logger's level.
		Log.d("DialogAskToRate","setContinuLauncherDayCount---------"+count);
		PrefsUtil.putInt(paramContext, PREFS_NAME,CONTINU_LAUNCH_DAY_COUNT_KEY, count);
	}
	
	/**
	 * True when yesterday falls within the 24 hours before local midnight of toTime's day; the
	 * yyyy-MM-dd format and parse drop the time of day. Example: toTime at 08:00 and yesterday at
	 * 23:00 the day before give a 1-hour gap, so true. A launch earlier on the same day gives a
	 * gap of 0 or less, so false.
	 */
	private static boolean isYesterday(long yesterday,long toTime) {
		Date dateTo = new Date(yesterday);
		Date dateNow = new Date(toTime);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String day = format.format(dateNow);
		Date today = new Date();
		try {
			// If parsing fails, today keeps the current time and the gap is measured from now
			// instead of from midnight.
			today = format.parse(day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long gap = today.getTime() - dateTo.getTime();
		if(gap <= 0){
			return false;
		}else if(gap > 0 && gap <=ONE_DAY_MILLIS){
			return true;
		}else if(gap > ONE_DAY_MILLIS){
			return false;
		}
		return false;
	}


	public static int getLaunchDayCount(Context paramContext) {
		return PrefsUtil.getInt(paramContext, PREFS_NAME,
				LAUNCH_DAY_COUNT_KEY, 0);
	}
	
	/**
	 * Defaults to 1, so a counter that was never written reads as a run of one day.
	 */
	public static int getContinuousLaunchDayCount(Context paramContext){
		return PrefsUtil.getInt(paramContext, PREFS_NAME,
				CONTINU_LAUNCH_DAY_COUNT_KEY, 1);
	}

	public static long getLastLaunchTime(Context paramContext) {
		return PrefsUtil.getLong(paramContext, PREFS_NAME,
				"last_launch_time", 0L);
	}

	/**
	 * Any failure reading the count is treated as zero launches.
	 */
	public static int getLaunchCount(Context paramContext) {
		int i;
		try {
			i = PrefsUtil.getInt(paramContext, PREFS_NAME, "lc_count",
					0);
		} catch (Exception localException) {
			localException.printStackTrace();
			i = 0;
		}
		return i;
	}

	public static boolean isFirstLaunch(Context paramContext) {
		return PrefsUtil.getBoolean(paramContext, PREFS_NAME,
				FIRST_LAUNCH_KEY, true);
	}

	/**
	 * The key is FIRST_LAUNCH_KEY followed by the versionCode. If the package info lookup fails,
	 * the result stays true.
	 */
	public static boolean isFirstLaunchForVersion(Context paramContext) {
		boolean bool = true;
		try {
			bool = PrefsUtil.getBoolean(
					paramContext,
					LaunchTracker.PREFS_NAME,
					LaunchTracker.FIRST_LAUNCH_KEY
							+ paramContext.getPackageManager()
									.getPackageInfo(paramContext.getPackageName(),0).versionCode,
					true);
			
		} catch (Exception localException) {
			Logger.logError(new Throwable().getStackTrace()[0].toString()
					+ " Exception ", localException);
		}
		return bool;
	}

	/**
	 * Clears both the global flag and the flag for the current versionCode. In this file,
	 * recordLaunch reaches it only while the global flag is still true.
	 */
	public static void markNotFirstLaunch(Context paramContext) {
		PrefsUtil.putBoolean(paramContext, PREFS_NAME,
				FIRST_LAUNCH_KEY, Boolean.valueOf(false));
		try {
			PrefsUtil.putBoolean(
					paramContext,
					LaunchTracker.PREFS_NAME,
					LaunchTracker.FIRST_LAUNCH_KEY
							+ paramContext.getPackageManager()
									.getPackageInfo(paramContext.getPackageName(),0).versionCode,
					Boolean.valueOf(false));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
