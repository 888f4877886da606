/*
 * Queues HTTP work for GamiHttpService through startService intents that carry an action code, a
 * bundle holding only a cache key for the parameters, and a sequence number. Get and Post each
 * send their request intent and then a CLOCK intent, so every request is followed by a tick that
 * the service uses to expire overdue requests. Callers reach it through the lazily created
 * singleton returned by Instance.
 */
package com.lanvevex.paysdk.http.gamihttp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.apache.http.Header;

/**
 * SYVOLOR HTTP服务请求,基于IntentService 使用方法:
 * GamiHttp.Instance().Get(context,HttpParams).在HttpParams内设置All The Params.
 */
public class GamiHttp {
	public final static int GET = 1;
	public final static int POST = 2;
	public final static int CLOCK = 0;
	public final static String TAG = "SyvolorHttpService";

	public final static int SLEEP_INTERVAL = 1000;
	public final static String ACTION = "action";
	public final static String PARAM = "param";
	public final static String SEQ = "seq";

	/**
	 * Per-instance counter stamped on each intent; it is bumped before sending, so the first
	 * intent carries 1 and the service's -1 default can mean that no sequence was sent.
	 */
	private volatile long seq = 0;
	private static GamiHttp instance = null;

	private GamiHttp() {
	}

	public static GamiHttp Instance() {
		if (instance == null)
			instance = new GamiHttp();
		return instance;
	}

	public void Get(Context context, HttpParams params) {
		SendMessage(context, params, GET);
		Clock(context);
	}

	public void Post(Context context, HttpParams params) {
		SendMessage(context, params, POST);
		Clock(context);
	}

	public void Clock(Context context) {
		HttpParams params = new HttpParams();
		SendMessage(context, params, CLOCK);
	}

	protected void SendMessage(Context context, HttpParams param, int action) {
		Intent intent = new Intent(context, GamiHttpService.class);
		intent.putExtra(ACTION, action);
		Bundle bundle = param.ToBundle();
		intent.putExtra(PARAM, bundle);
		++seq;
		intent.putExtra(SEQ, seq);
		context.startService(intent);
	}

	public static interface ISyvolorHttpResponse {

		public void onSuccess(int statusCode, Header[] headers, String responseBody, HttpParams httpParams);

		public void onFailure(Throwable error, String responseBody, HttpParams httpParams);

		public void OnTimeout(HttpParams httpParams);
	}

	public static String noCacheUrl(String url) {
		String cUrl = url;
		// The separator depends on whether a query already exists: "a?b=1" gives
		// "a?b=1&time=<millis>", and "a" gives "a?time=<millis>".
		if (cUrl.indexOf("?") != -1)
			return cUrl + "&time=" + System.currentTimeMillis();
		else
			return cUrl + "?time=" + System.currentTimeMillis();
	}
}
