package com.lanvevex.paysdk.webviews.handlers;

import com.air.plugin.js.IWebPage;
import com.air.plugin.js.IWebView;

/**
 * webview加载的Page
 *
 */
public interface Handler_GLCWebPage extends IWebView {
	public void close();

	public boolean cancleAble();

	public void setCancelable(boolean b);

	public void setWebTitle(String title);

	public IWebPage getWebPage();

}
