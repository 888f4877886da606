package com.syvolor.paysdk.webviews;

import com.syvolor.paysdk.webviews.handlers.Handler_GLCWebChromeClient;

public class GLC_WebChromeClient_V5 extends GLC_WebChromeClient_V1
{
  public GLC_WebChromeClient_V5(Handler_GLCWebChromeClient handler)
  {
    super(handler);
  }
}
