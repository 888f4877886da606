/*
 * Tracks app launches in the preferences file named by PRE_NAME: a raw launch count, the number of
 * distinct calendar days with a launch, a consecutive-day streak, the last launch time, and
 * first-launch flags for the install and for each version code. onLauncher writes these on each
 * launch. It reads the previous launch time before overwriting it, then compares local calendar
 * days to decide whether to add a day and whether to extend or reset the streak. The getters read
 * the same keys, for example to tell how long the app has gone unused.
 */
package com.lanvevex.common.util;

import android.content.Context;
import android.util.Log;

import com.lanvevex.common.system.PrefsUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LauncherUtil {
	
	/**
	 * Preferences file name passed to every PrefsUtil call in this class; every key below, plus
	 * "lc_count", lives in it.
	 */
	public final static String PRE_NAME = "launch_pre";

    /**
     * 上次分享的时间
     */
    public final static String KEY_LAST_SHARE_TIME = "last_share_time";
    /**
     * Millisecond spans; TIME_ONEDAY is 86,400,000 and is the divisor in getNotLaunchDayCount.
     */
    public final static long TIME_ONEDAY = 24 * 60 * 60 * 1000L;
    public final static long TIME_ONEHOUSE = 60 * 60 * 1000L;
    public final static long TIME_ONEMINUTE = 60 * 1000L;

    /**
     * Counts calendar days, not launches: three launches on one day add 1.
     */
    final static String KEY_LAUNCH_DAY_COUNT = "launch_day_count"; // 启动总天数
    final static String KEY_CONTINU_LAUNCH_DAY_COUNT = "continu_launch_day_count"; // 连续启动天数

    final static String KEY_LAST_LAUNCH_TIME = "last_launch_time"; // 上次启动的时间

    /**
     * Install-wide flag; setNotFirstLaunchCursion also writes it with the version code appended,
     * so version 42 uses the key "first_launch42".
     */
    final static String KEY_FIRST_LAUNCH = "first_launch"; // 是否第一次启动
    
    
    /**
     * 某个应用启动了
     * @param context
     */
    public static void onLauncher(final Context context){
    	// Any Throwable from preferences or date handling is printed and swallowed, so a failure
    	// midway can leave some counters updated and others not, but the caller never sees an
    	// exception.
    	try {
    		
    		// Raw counter, bumped on every call regardless of date, unlike the day counters below.
    		int lcs = getLauncherCount(context);
    		PrefsUtil.putInt(context, PRE_NAME, "lc_count", lcs+1);
					
    		
		
    		
    		long current_time = System.currentTimeMillis();
            // Must be read before the next put overwrites it, or the day comparisons would compare
            // the current time with itself; 0 when never stored.
            long lastLoginTime = PrefsUtil.getLong(context, PRE_NAME, KEY_LAST_LAUNCH_TIME, 0);
            
            PrefsUtil.putLong(context, PRE_NAME, KEY_LAST_LAUNCH_TIME, current_time);
            // First launch sets the day count to 1 and leaves the streak key unwritten, so
            // getContinuLauncherDayCount returns its default of 1.
            if(isFirstLaunchApp(context)){
            	PrefsUtil.putLong(context, PRE_NAME, KEY_LAST_LAUNCH_TIME, current_time);
            	setLauncherDayCount(context, 1);
            	setNotFirstLaunchCursion(context);
            }else{
            	int login_daycount = getLauncherDayCount(context);
            	// Example: last launch at 23:50, now 00:10 the next day; the dates differ, so the
            	// day count rises by 1, and isYesterday holds, so the streak rises by 1 too.
            	if(! isSameDate(lastLoginTime, current_time)){// 相同的话则什么都不处理了
                    setLauncherDayCount(context, login_daycount + 1);
                    // A gap with at least one whole calendar day of no launches resets the streak
                    // to 1.
                    if (isYesterday(lastLoginTime, current_time)) {
                        int coninuLauncherDayCount = getContinuLauncherDayCount(context);
                        setContinuLauncherDayCount(context, coninuLauncherDayCount + 1);
                    } else {
                        setContinuLauncherDayCount(context, 1);
                    }
                  
                }
            }
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }
    
    
    
    /**
     * 多少天没有启动了
     * @param context
     * @return
     */
    public static int getNotLaunchDayCount(Context context) {
    	
    	// Counts whole 24-hour spans, not calendar days: 47 hours gives 1. Once onLauncher has run
    	// in this session the stored time is the current launch, so this returns 0.
    	long current_time = System.currentTimeMillis();
        long lastLoginTime = PrefsUtil.getLong(context, PRE_NAME, KEY_LAST_LAUNCH_TIME, 0);
        long offset = current_time - lastLoginTime;
        // A last time in the future, such as after the clock was set back, yields 0 rather than a
        // negative count.
        if(offset <=0){
        	return 0;
        }
        int dys = (int)(offset/TIME_ONEDAY) ;
		 return dys;
		
    }
    
   

    
    

    /**
     * 总共启动了多少天
     *
     * @param context
     * @return
     */
    public static int getLauncherDayCount(Context context) {
        return PrefsUtil.getInt(context, PRE_NAME, KEY_LAUNCH_DAY_COUNT, 0);
    }

    public static void setLauncherDayCount(Context context, int daycount) {
        PrefsUtil.putInt(context, PRE_NAME, KEY_LAUNCH_DAY_COUNT, daycount);
    }

    /**
     * 一个周期中连续登录天数
     *
     * @param context
     * @return
     */
    public static int getContinuLauncherDayCount(Context context) {
        // Default 1 matches the one-day streak that a first launch implies.
        return PrefsUtil.getInt(context, PRE_NAME, KEY_CONTINU_LAUNCH_DAY_COUNT, 1);
    }

    public static void setContinuLauncherDayCount(Context context, int daycount) {
        Log.d("DialogAskToRate","setContinuLauncherDayCount---------"+daycount);
        PrefsUtil.putInt(context, PRE_NAME, KEY_CONTINU_LAUNCH_DAY_COUNT, daycount);
    }

    /**
     * 获取上次登录时间
     *
     * @param context
     * @return
     */
    public static long getLastLaunchTime(Context context) {
        return PrefsUtil.getLong(context, PRE_NAME, KEY_LAST_LAUNCH_TIME, 0);
    }

    /**
     * 获取启动的次数
     *
     * @param context
     * @return
     */
    public static int getLauncherCount(Context context) {
    	
    	// A failed read yields 0, so onLauncher would restart the count at 1.
    	int time =0;
    	try {
    		 time = PrefsUtil.getInt(context, PRE_NAME, "lc_count", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return time;
    }

    /**
     * True until setNotFirstLaunchCursion runs, which onLauncher does on the first launch.
     */
    public static boolean isFirstLaunchApp(Context context) {
        return PrefsUtil.getBoolean(context, PRE_NAME, KEY_FIRST_LAUNCH, true);
    }

    /**
     * 是否是升级后第一次启动
     * @param context
     * @return
     */
    public static boolean isFirstLaunchCurVersion(Context context) {
    	// Stays true if the version lookup throws, so a failure is reported as a first launch of
    	// this version.
    	boolean result = true;
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            result = PrefsUtil.getBoolean(context, PRE_NAME, KEY_FIRST_LAUNCH + versionCode, true);
        } catch (Exception e) {
            LogUtil.e(new Throwable().getStackTrace()[0].toString() + " Exception ", e);
        }
        
        return result;
    }

    /**
     * Clears the install-wide flag first, so if the version lookup then throws, only the
     * per-version flag stays true.
     */
    public static void setNotFirstLaunchCursion(Context context) {
        PrefsUtil.putBoolean(context, PRE_NAME, KEY_FIRST_LAUNCH, false);
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            PrefsUtil.putBoolean(context, PRE_NAME, KEY_FIRST_LAUNCH + versionCode, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Year, month and day come from Calendar's default time zone, so the same day means the
     * device's local date.
     */
    private static boolean isSameDate(long date_l1, long date_l2) {

        Date date1 = new Date(date_l1);
        Date date2 = new Date(date_l2);
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        boolean isSameDate = isSameMonth && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);

        return isSameYear && isSameMonth && isSameDate;
    }

    /**
     * Truncates the newer time to local midnight by a yyyy-MM-dd format and parse, then returns
     * true only if the old time lies in the 24 hours up to and including that midnight. Example:
     * new time 09:00 on day D, old 22:00 on D-1 gives an offset of 2 hours, so true; old 23:00 on
     * D-2 gives 25 hours, so false.
     */
    private static boolean isYesterday(long oldday_time, long newday_time) {

        Date oldDate = new Date(oldday_time);
        Date newDate = new Date(newday_time);

        // 清空新日期的 时分秒
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String newDate_str = sdf.format(newDate);
        Date today = new Date();
        try {
            // If parsing fails, today keeps the current time instead of midnight.
            today = sdf.parse(newDate_str);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long day_offset = today.getTime() - oldDate.getTime();

        // An offset of zero or less means the old time is at or after the new day's midnight, that
        // is, on the same day or later.
        if (day_offset <= 0) {
            return false;
        } else if (day_offset > 0 && day_offset <= 24 * 3600 * 1000) {
            return true;
        } else if (day_offset > 24 * 3600 * 1000) {
            return false;
        }
        return false;
    }
}
