/*
 * WebChromeClient that passes page progress and title changes on to an optional handler after the
 * platform default has run.
 */
package com.syvolor.paysdk.webviews;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.syvolor.paysdk.webviews.handlers.Handler_GLCWebChromeClient;

public class GLC_WebChromeClient_V1   extends WebChromeClient
{
  /**
   * May be null; each callback checks it first and then does nothing beyond the platform default.
   */
  Handler_GLCWebChromeClient mChromeHandler;

  public GLC_WebChromeClient_V1(Handler_GLCWebChromeClient handler)
  {
    this.mChromeHandler = handler;
  }

  public void onProgressChanged(WebView view, int newProgress)
  {
    super.onProgressChanged(view, newProgress);
    // Any throwable from the handler is printed and swallowed, so a failing handler does not
    // propagate out of the WebView callback.
    try
    {
      if (this.mChromeHandler != null)
        this.mChromeHandler.onWebProgressChanged(view, newProgress);
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
    }
  }

  public void onReceivedTitle(WebView view, String title)
  {
    super.onReceivedTitle(view, title);
    try
    {
      if (this.mChromeHandler != null)
        this.mChromeHandler.onWebTitleChange(view, title);
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
    }
  }
}
