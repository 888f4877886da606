/*
 * Carries request settings from a caller to the service without parceling them. ToBundle stores a
 * copy in a static map under a fresh key and puts only that key in the Bundle, and FromBundle
 * takes the copy back out. This works only when both sides run in one process, because the map
 * lives in static memory.
 */
package com.lanvevex.paysdk.http.gamihttp;

import android.os.Bundle;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class HttpParams implements Cloneable {

	private String url = "";
	private int timeOut = -1;
	private RequestParams params;
	private GamiHttp.ISyvolorHttpResponse httpResponse;

	public Bundle ToBundle() {
		Bundle _return = new Bundle();
		// Keys come from a class-wide counter, so the first bundle holds "1". FromBundle removes
		// the entry, so a second read of the same key returns null.
		String key = String.valueOf(seq += 1);
		try {
			data.put(key, (HttpParams) this.clone());
		} catch (CloneNotSupportedException e) {
			LogUtil.e(e);
		}
		_return.putString("SEQ", key);
		return _return;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		HttpParams r = new HttpParams();
		r.setUrl(this.getUrl());
		r.setTimeOut(this.getTimeOut());
		r.setParams(this.getParams());
		r.setHttpResponse(this.getHttpResponse());
		return r;
	}

	private static Map<String, HttpParams> data = new HashMap<String, HttpParams>();
	private static long seq = 0;

	static public HttpParams FromBundle(Bundle bundle) {
		String seq = bundle.getString("SEQ");
		HttpParams httpParams = data.remove(seq);
		return httpParams;
	}

	public HttpParams() {
		url = "";
		timeOut = -1;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public RequestParams getParams() {
		return params;
	}

	public void setParams(RequestParams params) {
		this.params = params;
	}

	public GamiHttp.ISyvolorHttpResponse getHttpResponse() {
		return httpResponse;
	}

	public void setHttpResponse(GamiHttp.ISyvolorHttpResponse httpResponse) {
		this.httpResponse = httpResponse;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
}
