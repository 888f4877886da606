/*
 * Passes WebView page events to every registered WebViewCallback, in registration order, through
 * one process-wide instance.
 */
package com.syvolor.paysdk;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.lanvevex.paysdk.webviews.callback.WebViewCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 将 WebView 的页面事件分发给已注册的监听器
 */
public final class WebViewEventDispatcher {
	
	/**
	 * A plain list: a callback added twice is called twice, and remove drops one occurrence.
	 * Adding or removing a callback from inside a dispatch makes the for-each iterator throw
	 * ConcurrentModificationException.
	 */
	List<WebViewCallback> listeners = new ArrayList<WebViewCallback>();
	
	public static WebViewEventDispatcher getInstance(){
		return InstanceHolder.instance;
	}
	
	/**
	 * The instance is created when this holder class is first loaded, which happens on the first
	 * getInstance call.
	 */
	private static final class InstanceHolder{		
		static WebViewEventDispatcher instance = new WebViewEventDispatcher();		
	}
	
	public final void addListener(WebViewCallback listener){
		listeners.add(listener);
	}
	
	public final void removeListener(WebViewCallback listener){
		listeners.remove(listener);
	}
	
	public final void dispatchPageStarted(WebView view, String url, Bitmap favicon){
		for(WebViewCallback listener : listeners){
			listener.onWebPageStarted(view, url, favicon);
		}
	}
	
	public final void dispatchReceivedError(WebView view, int errorCode, String description, String failingUrl){
		for(WebViewCallback listener : listeners){
			listener.onWebReceivedError(view, errorCode, description, failingUrl);
		}
	}
	
	public final void dispatchPageFinished(WebView view, String url){
		for(WebViewCallback listener : listeners){
			listener.onWebPageFinished(view, url);
		}
	}
	
}
