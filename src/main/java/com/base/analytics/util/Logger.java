/*
 * Writes to android.util.Log under one configurable tag, filtering by a static level: a call
 * prints only when its LEVEL_ constant is at least logLevel. logError also formats throwables into
 * compact stack-trace strings. startTimer and logElapsed measure intervals through a shared
 * timestamp.
 */
package com.base.analytics.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

public final class Logger {
	
	public static final int LEVEL_INFO = 0;
	
	public static final int LEVEL_VERBOSE = 1;
	
	public static final int LEVEL_DEBUG = 2;
	
	public static final int LEVEL_WARN = 3;
	
	public static final int LEVEL_ERROR = 4;
	
	/**
	 * With the default LEVEL_ERROR, only logError output is printed. setLogLevel(LEVEL_DEBUG) also
	 * lets debug and warn through, but not info or verbose.
	 */
	private static int logLevel = LEVEL_ERROR;
	
	private static String tag = "sharesdk";
	
	private static Context context = null;
	
	private static long lastTimeMillis;
	
	private static final boolean CHECK_LOG_PROPERTY = false;
	
	private static final boolean ALWAYS_LOGGABLE = false;
	
	public static int getLogLevel()
	{
		return logLevel;
	}
	
	public static void setLogLevel(int level)
	{
		logLevel = level;
	}
	
	public static void setContext(Context c)
	{
		context = c;
	}
	
	public static void setTag(String tagName)
	{
		// A null or empty name keeps the current tag.
		if (tagName != null && tagName.length() > 0)
		{
			tag = tagName;
		}
	}

	
	public static boolean isLoggable(String message)
	{
		String line = message + "\n";
		// Returns true for any message.
		return true;
	}
	
	/**
	 * A null throwable logs the message with ": null" appended instead of a stack trace.
	 */
	public static void logError(String message, Throwable ex) {
		if (ex == null) {
			message += ": null";
			logError(message);
		} else {
			String msg = getStackTraceString(ex);
			logError(message + ": " + msg);
		}
	}

	public static void logError(Throwable ex) {
		String msg = getStackTraceString(ex);
		logError(msg);
	}

	/**
	 * Writes a "Caused By:" header, then each frame on its own line as File(line):Class:method.
	 * For an InvocationTargetException, the target's trace is appended recursively. A null
	 * throwable yields "Exception null".
	 */
	public static String getStackTraceString(Throwable ex) {
		String ret = "Exception null";
		if (ex != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("Caused By:" +  ex.toString());
			sb.append("\n");
			
			StackTraceElement[] traces = ex.getStackTrace();
			int len = traces.length;
			for (int i = 0; i < len; i++) {
				StackTraceElement trace = traces[i];
				sb.append(trace.getFileName());
				sb.append("(");
				sb.append(trace.getLineNumber());
				sb.append("):");
				sb.append(trace.getClassName());
				sb.append(":");
				sb.append(trace.getMethodName());
				sb.append("\n");
			}
			
			if(ex instanceof InvocationTargetException){
				sb.append(getStackTraceString(((InvocationTargetException)ex).getTargetException()));
			}

			ret = sb.toString();
		}
		return ret;
	}
	
	public static void startTimer() {
		lastTimeMillis = System.currentTimeMillis();
	}
	
	public static void startTimer(String msg) {
		lastTimeMillis = System.currentTimeMillis();
	}
	
	/**
	 * Logs, at debug level, the milliseconds since startTimer or since the previous logElapsed,
	 * then resets the mark, so consecutive calls time successive steps. For example, marks at 1000
	 * and 1250 log "cost 250".
	 */
	public static void logElapsed(String msg)
    {
        long curTimeMillis = System.currentTimeMillis();
        debug(msg + " cost " + (curTimeMillis - lastTimeMillis));
        lastTimeMillis = curTimeMillis;
    }

	public static void info(String info){
		if (LEVEL_INFO >= logLevel) {
			Log.i(tag, info);
		}
	}

	public static void verbose(String info){
		if (LEVEL_VERBOSE >= logLevel) {
			Log.v(tag, info);
		}
	}
	
	public static void debug(String info){
		if (LEVEL_DEBUG >= logLevel) {
			Log.d(tag, info);
		}
	}
	
	public static void warn(String info){
		if (LEVEL_WARN >= logLevel) {
			Log.w(tag, info);
		}
	}

	public static void logError(String info) {
		if (LEVEL_ERROR >= logLevel) {
			// A null message is logged as "info null" instead.
			if (info != null) {
				Log.e(tag, info);
			} else {
				Log.e(tag, "info null");
			}
		}
	}
}
