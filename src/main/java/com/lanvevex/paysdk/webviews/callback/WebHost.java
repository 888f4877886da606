package com.lanvevex.paysdk.webviews.callback;

import com.air.jsbridge.IWebPageView;
import com.air.jsbridge.UrlLoader;

/**
 * webview加载的Page
 *
 */
public interface WebHost extends UrlLoader {
	public void close();

	public boolean cancleAble();

	public void setCancelable(boolean b);

	public void setWebTitle(String title);

	public IWebPageView getWebPage();

}
