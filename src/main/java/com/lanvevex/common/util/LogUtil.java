/*
 * Static front over android.util.Log with one shared tag and a minimum level: a method logs only
 * when its level constant is at or above logLevel, so at the default Error level only the e
 * methods write. It also keeps a simple stopwatch in one shared curTime and turns Throwables into
 * text, following InvocationTargetException targets.
 */
package com.lanvevex.common.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

public class LogUtil {
	 public static final int Log_Level_Info = 0;
	 public static final int Log_Level_Detail = 1;
	 public static final int Log_Level_Debug = 2;
	 public static final int Log_Level_Warnning = 3;
	 public static final int Log_Level_Error =4;
	 /**
	  * Threshold: 0 lets every level through, and any value above 4 silences all of them.
	  */
	 private static int logLevel = Log_Level_Error;
	
	/**
	 * Shared by every caller; setTag ignores null or empty tags.
	 */
	private static  String LOG_TAG = "sharesdk";
	private static final boolean Log_IN_FILE=false;
	private static final boolean Log_WITH_POSTION=false;
	/**
	 * One stopwatch start for all callers, so interleaved timings overwrite each other.
	 */
	private static long curTime;
	private static Context mContext = null;

	public static int getLogLevel(){
		return logLevel;
	}

	/**
	 * 设置Tag
	 *
	 * @param tag
	 */
	public static void setTag(String tag) {
		if((tag!=null)&&(tag.length()>0))
			LOG_TAG = tag;
	}

	/**
	 * 设置Level
	 * @param Log_Level
	 */
	public static void setLevel(int Log_Level) {
		logLevel = Log_Level;
	}

	/**
	 * 保存上下文
	 * @param context
	 */
	public static void openLog(Context context) {
		mContext = context;
	}

	/**
	 * The title is not used.
	 */
	public static void startCal(String title) {
		curTime = System.currentTimeMillis();
	}


	public static void startCal() {
		curTime = System.currentTimeMillis();
	}



	/**
	 * Logs the milliseconds since the last startCal or Cal and then restarts the timer. Example:
	 * startCal at t=1000, then Cal("load") at t=1250 logs "load cost 250". It goes through d, so
	 * at the default level it prints nothing.
	 */
	public static void Cal(String log) {
		long time = System.currentTimeMillis();
		d(log + " cost " + (time - curTime));
		curTime = time;
	}

	public static void i(String info) {
		if (Log_Level_Info >= logLevel ) {
			Log.i(LOG_TAG ,info);
		}
	}
	public static void v(String msg){
		if (Log_Level_Detail >= logLevel ) {
			Log.v(LOG_TAG ,msg);
		}
	}
	public static void d(String info) {
		if (Log_Level_Debug  >= logLevel ) {
			Log.d(LOG_TAG,info);
		}
	}

	public static void w(String info) {
		if (Log_Level_Warnning >= logLevel ) {
			Log.w(LOG_TAG,info);
		}
	}

	public static void e(String info) {
		if (Log_Level_Error >= logLevel ) {
			if (info != null) {
				Log.e(LOG_TAG, info);
			} else {
				Log.e(LOG_TAG, "info null");
			}
		}
	}


	public static void e(String title, Throwable e) {

		String msg = "";
		// A null throwable is logged as the title plus ": null" instead of a trace.
		if (e == null) {
			msg = title + ": null";
		} else {
			msg = title + ": " + getErrorDetail(e);
		}
		e(msg);
	}

	/**
	 * 记录异常
	 *
	 * @param e
	 */
	public static void e(Throwable e) {
		e(getErrorDetail(e));

	}

	public static boolean writeIntoFile(String log) {
		// With Log_IN_FILE false this returns true at once and writes nothing.
		if (Log_IN_FILE) {
			String s = log + "\n";
		} else {
			return true;
		}
		return true;
	}

	/**
	 * 返回异常详细内容
	 * @param e
	 * @return
	 */
	public static String getErrorDetail(Throwable e) {
		// Builds the toString line, then one line per frame as File(line):Class:method. For an
		// InvocationTargetException it appends the target's detail recursively, and a null target
		// adds "Exception null".
		if (e == null) {
			return "Exception null";
		}
		StringBuilder builder = new StringBuilder();
		builder.append("Caused By:" + e.toString());
		builder.append("\n");
		for (StackTraceElement element : e.getStackTrace()) {

			builder.append(element.getFileName());
			builder.append("(");
			builder.append(element.getLineNumber());
			builder.append("):");
			builder.append(element.getClassName());
			builder.append(":");
			builder.append(element.getMethodName());
			builder.append("\n");

		}
		if (e instanceof InvocationTargetException) {
			InvocationTargetException targetException = (InvocationTargetException) e;
			Throwable containException = targetException.getTargetException();
			builder.append(getErrorDetail(containException));
		}

		return builder.toString();
	}


}
