/*
 * Measures how long an operation takes and reports it as an analytics event. start records the
 * current time; putParam, putUrl and putResultState add string fields; report computes the elapsed
 * time and sends everything through AnalyticsReporter.reportEvent.
 */
package com.syvolor.analyze;

import android.content.Context;

import com.lanvevex.common.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于记录耗时事件
 * 
 */
public final class TimeCostTracker {

	String eventName = "TimeCostCollector";
	long startTime = 0L;
	long endTime = 0L;
	long costTime = 0L;
	Map<String, Object> extras = new HashMap<String, Object>();

	private TimeCostTracker(String eventName, long startTime) {
		this.eventName = eventName;
		this.startTime = startTime;
	}

	public static TimeCostTracker start(String eventName) {
		return new TimeCostTracker(eventName, System.currentTimeMillis());
	}

	/**
	 * 时间戳使用毫秒数
	 */
	public final void report(Context context) {
		if (context == null) {
			return;
		}
		endTime = System.currentTimeMillis();
		// Times are epoch milliseconds stored as strings: started at 1000 and reported at 1350
		// gives costTime "350". Each report call measures again from the same start.
		costTime = endTime - startTime;
		extras.put("startTime", String.valueOf(startTime));
		extras.put("currentTime", String.valueOf(endTime));
		extras.put("costTime", String.valueOf(costTime));
		AnalyticsReporter.AnalyticsReporterHolder.INSTANCE.reportEvent(context, eventName, extras);
	}

	public final void putParam(String k, String v) {
		extras.put(k, v);
	}

	public final void putUrl(String url) {
		if (!StringUtil.isBlank(url)) {
			int indexOf = url.indexOf("?");
			if (indexOf > 0) {
				url = url.substring(0, indexOf);
			}
			putParam("url", url);
		}
	}

	public final void putResultState(boolean isSuccess) {
		putParam("resultState", String.valueOf(isSuccess));
	}

}
