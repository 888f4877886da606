package com.syvolor.paysdk.webviews.handlers;

import com.air.jsbridge.IWebPageView;
import com.air.jsbridge.UrlLoader;

public interface Handler_GLCWebPage extends UrlLoader{


	boolean cancleAble();

	void setWebTitle(String title);
	void setCancelable(boolean bool);
	IWebPageView getWebPage();
	void close();
}
