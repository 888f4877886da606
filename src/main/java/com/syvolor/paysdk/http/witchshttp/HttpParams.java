/*
 * Carries a request description across an Intent Bundle by key instead of by value. ToBundle
 * stores a copy in a static map under a new sequence string and puts only that string into the
 * bundle under "SEQ". FromBundle removes the copy and returns it, so each bundle can be redeemed
 * once, and a second attempt returns null. The copy keeps the caller's RequestParams and callback
 * objects as they are.
 */
package com.syvolor.paysdk.http.witchshttp;

import android.os.Bundle;

import com.syvolor.common.util.LogUtil;
import com.syvolor.paysdk.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class HttpParams implements Cloneable {
	/**
	 * Guarded by the HttpParams.class lock. An entry stays here until FromBundle removes it.
	 */
	private static Map<String, HttpParams> data = new HashMap<String, HttpParams>();
	private static long seq = 0;
	/**
	 * 请求URL
	 */
	private String url = "";
	/**
	 * 默认超时时间，-1表示24分钟，单位：秒
	 */
	private int timeOut = -1;
	/**
	 * 请求参数
	 */
	private RequestParams params;
	/**
	 * 请求结果回调
	 */
	private SyvolorHttp.ISyvolorHttpResponse httpResponse;
	
	public Bundle ToBundle() {
		Bundle bundle = new Bundle();
		
		String newseq;
		synchronized (HttpParams.class) {
			// The increment runs under the class lock, so two concurrent calls can never get the
			// same key.
			newseq = String.valueOf(++seq);
		}
		try {
			// If cloning failed, the bundle would still carry SEQ but have no entry in the map,
			// and FromBundle would return null.
			HttpParams copy = (HttpParams)this.clone();
			synchronized (HttpParams.class) {
				data.put(newseq, copy);
			}
		} catch (CloneNotSupportedException e) {
			LogUtil.e(e);
		}
		
		bundle.putString("SEQ", newseq);
		
		return bundle;
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// A shallow copy: the params object and the response callback are the same instances as in
		// the original.
		HttpParams data = new HttpParams();
		data.setUrl(this.getUrl());
		data.setTimeOut(this.getTimeOut());
		data.setParams(this.getParams());
		data.setHttpResponse(this.getHttpResponse());
		return data;
	}

	public static HttpParams FromBundle(Bundle bundle) {
		String newseq = bundle.getString("SEQ");
		HttpParams httpParams;
		synchronized (HttpParams.class) {
			// Removing the entry rather than reading it makes the hand-off one-shot. An unknown or
			// missing SEQ gives null, and a null bundle throws a NullPointerException here.
			httpParams = data.remove(newseq);
		}
		
		return httpParams;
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
	public SyvolorHttp.ISyvolorHttpResponse getHttpResponse() {
		return httpResponse;
	}
	public void setHttpResponse(SyvolorHttp.ISyvolorHttpResponse httpResponse) {
		this.httpResponse = httpResponse;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
}
