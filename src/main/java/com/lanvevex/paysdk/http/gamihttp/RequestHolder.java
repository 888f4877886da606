/*
 * Holds one request's URL, its timeout in seconds (-1 for the default), its request data and its
 * listener. It moves through an intent the same way as HttpParams: a copy goes into a static
 * cache, and only its key travels in the Bundle.
 */
package com.lanvevex.paysdk.http.gamihttp;

import android.os.Bundle;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.http.RequestData;

import java.util.HashMap;
import java.util.Map;

public final class RequestHolder implements Cloneable  {
	
	private static Map<String, RequestHolder> cache = new HashMap<String, RequestHolder>();
	private static long seq = 0;
	
	public RequestHolder() {
		url = "";
		timeOut = -1;
	}
	
	private String url;
	private int timeOut;
	private RequestData proxy;
	private HttpDispatcher.Listener listener;

	/**
	 * 将副本存入缓存,返回只含其键的Bundle
	 */
	public final Bundle toBundle() {
		Bundle bundle = new Bundle();
		String key = String.valueOf(seq += 1);
		try {
			cache.put(key, (RequestHolder) this.clone());
		} catch (CloneNotSupportedException e) {
			LogUtil.e(e);
		}
		bundle.putString("SEQ", key);
		return bundle;
	}

	@Override
	protected final Object clone() throws CloneNotSupportedException {
		// Fields are copied by reference, so proxy and listener stay shared with the source.
		RequestHolder target = new RequestHolder();
		target.url= this.url;
		target.timeOut = this.timeOut;
		target.proxy = this.proxy;
		target.listener = this.listener;
		return target;
	}

	/**
	 * Removes the entry, so each key resolves once; an unknown or already used key gives null.
	 */
	public static RequestHolder fromBundle(Bundle bundle) {
		String key = bundle.getString("SEQ");
		return cache.remove(key);
	}

	public final String getUrl() {
		return url;
	}

	public final RequestData getProxy() {
		return proxy;
	}
	public final HttpDispatcher.Listener getListener() {
		return listener;
	}
	public final int getTimeOut() {
		return timeOut;
	}
}
