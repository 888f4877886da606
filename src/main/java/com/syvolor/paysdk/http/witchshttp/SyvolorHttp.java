/*
 * Client-side entry point for the HTTP service. Get and Post pack an HttpParams into an Intent
 * with an action code and a sequence number and start SyvolorHttpService. Each then sends a CLOCK
 * intent so the service begins its timeout checks. Results come back only through the
 * ISyvolorHttpResponse callback stored in the HttpParams.
 */
package com.syvolor.paysdk.http.witchshttp;

import android.content.Context;
import android.content.Intent;

import org.apache.http.Header;

public class SyvolorHttp {
	/**
	 * Created lazily on the first call to Instance().
	 */
	private static SyvolorHttp instance = null;
	/**
	 * 请求序号，仅仅为调度服务使用，不做实际意义。程序中不要依赖此值
	 */
	private volatile long seq = 0;
	
	/**
	 * The service calls exactly one of these methods for each request: on success, on failure, or
	 * once its deadline has passed.
	 */
	public interface ISyvolorHttpResponse {
		public void OnTimeout(HttpParams params);

		public void onSuccess(final int statusCode, final Header[] headers,
				final String content, HttpParams params);

		public void onFailure(final Throwable error, final String content,
				HttpParams params);
	}
	
	public static SyvolorHttp Instance() {
		if (instance == null) {
			instance = new SyvolorHttp();
		}
		return instance;
	}
	
	private SyvolorHttp() {}
	
	public static final String TAG = "SyvolorHttpService";
	
	/**
	 * Action codes read by SyvolorHttpService; CLOCK is also what it falls back to when the extra
	 * is missing.
	 */
	public static final int CLOCK = 0;
	public static final int GET = 1;
	public static final int POST = 2;
	public static final String ACTION = "action";
	public static final String PARAM = "param";
	public static final String SEQ = "seq";
	
	/**
	 * Used as milliseconds by Thread.sleep between timeout passes in the service.
	 */
	public static final int SLEEP_INTERVAL = 1000;
	
	
	public static String noCacheUrl(String url){
		// Adds a time query parameter to defeat caching. "a?b=1" becomes "a?b=1&time=<ms>", and
		// "a" becomes "a?time=<ms>".
		return (url.indexOf("?")!=-1?url+"&time="+System.currentTimeMillis():url+"?time="+System.currentTimeMillis());
	}
	
	/**
	 * 执行一个Get请求，结果将会经过回调方式返回
	 * @param context
	 * @param params
	 */
	public void Get(Context context, HttpParams params) {
		SendMessage(context, params, GET);
		// The IntentService handles intents in order, so this CLOCK runs after the GET has been
		// registered and finds it in the pending map.
		Clock(context);
	}
	
	/**
	 * 执行一个Post请求，结果将会经过回调方式返回
	 * @param context
	 * @param params
	 */
	public void Post(Context context, HttpParams params) {
		SendMessage(context, params, POST);
		Clock(context);
	}

	/**
	 * 启动定时器，进行超时定时检查
	 * @param context
	 */
	public void Clock(Context context) {
		// An empty HttpParams still gives the intent a PARAM bundle, so FromBundle in the service
		// has a bundle to read.
		SendMessage(context, new HttpParams(), CLOCK);
	}

	protected void SendMessage(Context context, HttpParams param, int action) {
		Intent intent = new Intent(context,
				SyvolorHttpService.class);

		intent.putExtra(ACTION, action);
		// ToBundle parks a copy of the params in HttpParams' static map, and the service takes it
		// back out with FromBundle.
		intent.putExtra(PARAM, param.ToBundle());
		synchronized (this) {
			// This counter is separate from the HttpParams key. The service reads a missing value
			// as -1 and then refuses to register the request.
			intent.putExtra(SEQ, ++seq);
		}

		context.startService(intent);
	}
}
