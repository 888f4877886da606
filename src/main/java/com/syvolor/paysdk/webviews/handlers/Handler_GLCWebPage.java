package com.syvolor.paysdk.webviews.handlers;

import com.air.plugin.js.IWebPage;
import com.air.plugin.js.IWebView;

public interface Handler_GLCWebPage extends IWebView{


	boolean cancleAble();

	void setWebTitle(String title);
	void setCancelable(boolean bool);
	IWebPage getWebPage();
	void close();
}
