/*
 * Chrome client variant that raises the app cache quota whenever the cache limit is reached.
 */
package com.syvolor.paysdk.webviews;

import android.webkit.WebStorage;

import com.syvolor.paysdk.webviews.handlers.Handler_GLCWebChromeClient;

public class GLC_WebChromeClient_V7 extends GLC_WebChromeClient_V5
{
  public GLC_WebChromeClient_V7(Handler_GLCWebChromeClient handler)
  {
    super(handler);
  }

  public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater)
  {
    // Asks for double the required size, not the old quota: 5 MB required requests 10 MB. A
    // failing update is only printed.
    long l1 = 2L * requiredStorage;
    try
    {
      quotaUpdater.updateQuota(l1);
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
    }
  }
}
