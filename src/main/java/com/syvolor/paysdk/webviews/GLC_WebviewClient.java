/*
 * WebViewClient that decides how each navigation is handled and adds the SDK's common headers for
 * its own domains. shouldOverrideUrlLoading sends non-http URLs to other apps through intents and
 * loads http URLs itself, adding headers when GLC_WebViewSetting.checkIfUrlIsMine accepts the URL.
 * shouldInterceptRequest uses the same cached header map to fetch marked ajax requests natively or
 * to reload marked pages with headers. Page start, finish and error events go to the handler,
 * whose context is also used for every intent launch.
 */
package com.syvolor.paysdk.webviews;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvevex.common.util.IntentUtil;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.syvolor.paysdk.webviews.handlers.Handler_GLCWebViewClient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class GLC_WebviewClient   extends WebViewClient
{
  /**
   * Must be non-null for navigation and header lookups; only the page event callbacks check it for
   * null.
   */
  private Handler_GLCWebViewClient mClientHandler;
  /**
   * Header cache, filled on the first own-domain lookup and then shared by all later URLs.
   */
  private Map<String, String> mHeaderMap = null;

  public GLC_WebviewClient(Handler_GLCWebViewClient handler)
  {
    this.mClientHandler = handler;
  }

  @SuppressLint({"NewApi"})
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    // Becomes true once the URL has been dealt with outside the WebView; the URL is then not
    // loaded into the page.
    boolean bscheme = false;
    // Only URLs that do not start with http (any case) take the external-app path; https also
    // starts with http.
    if ((url != null) && (!url.toLowerCase().startsWith("http"))) {
      // A URL carrying scheme=wdj counts as handled without starting anything unless a later
      // branch launches it, so it is neither opened by the fallback nor loaded.
      if (url.contains("scheme=wdj")) {
        bscheme = true;
      }
      if (url.startsWith("games:")) {
        try {
          List<Intent> intentlist = IntentUtil.getIntentList(this.mClientHandler.getContext(), url);
          String selfPkg = this.mClientHandler.getContext().getPackageName();
          // games: links are opened only when the first resolved intent targets this app's own
          // package; otherwise they fall through to the generic VIEW fallback.
          if ((intentlist.size() > 0) && (selfPkg.equalsIgnoreCase(intentlist.get(0).getComponent().getPackageName()))) {
            intentlist.get(0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.mClientHandler.getContext().startActivity(intentlist.get(0));
            bscheme = true;
          }
        }catch (Exception e) {
        }
      }
      if (url.startsWith("market:")) {
        try
        {
          List<Intent> intentlist = IntentUtil.getIntentList(this.mClientHandler.getContext(), url);
          if (intentlist.size() > 0) {
            // only the first Play Store match is opened
            for (Intent intent : intentlist)
            {
              if (intent.getComponent().getPackageName().contains("com.android.vending")) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.mClientHandler.getContext().startActivity(intent);
                bscheme = true;
                break;
              }
            }
          }
        }catch (Exception e) {
        }
      }
      if (url.startsWith("intent:")) {
        try {
          // intent: URIs are parsed, marked BROWSABLE and stripped of component and selector, so
          // they resolve only through browsable intent filters. Nothing starts when no activity
          // matches.
          Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
          intent.addCategory("android.intent.category.BROWSABLE");
          intent.setComponent(null);
          if (Build.VERSION.SDK_INT >= 15) {
            intent.setSelector(null);
          }
          List<ResolveInfo> resolves = this.mClientHandler.getContext().getPackageManager().queryIntentActivities(intent, 0);
          if (resolves.size() > 0) {
            this.mClientHandler.getContext().startActivity(intent);
            bscheme = true;
          }
        }catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Fallback for unhandled non-http URLs is a plain VIEW intent. The flag becomes true even
      // when starting it fails, so such URLs never reach loadUrl.
      if (!bscheme) {
        try {
          Uri uri = Uri.parse(url);
          Intent localIntent = new Intent("android.intent.action.VIEW", uri);
          localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          this.mClientHandler.getContext().startActivity(localIntent);
        } catch (Exception e) {
          e.printStackTrace();
        }
        bscheme = true;
      }
    }
    if (!bscheme) {
      Map<String, String> headers = getHeaderMap(url);
      // Headers are attached only for an own domain with a non-empty map, API level 8 or higher
      // and an http(s) URL; in every other case a plain load is made.
      if ((headers != null) && (headers.size() > 0) && (GLC_WebViewSetting.getSDKLevel() >= 8) && (url != null) && (url.startsWith("http"))) {
        view.loadUrl(url, headers);
      }
      else {
        view.loadUrl(url);
      }
    }
    // Returning true means the WebView never loads on its own; every navigation goes through the
    // branches above.
    return true;
  }
  public void onPageFinished(WebView view, String url) {
    try {
      if (this.mClientHandler != null) {
        // The handler runs before the platform default; its failures are printed and do not stop
        // super from running.
        this.mClientHandler.onWebPageFinished(view, url);
      }
    }catch (Throwable e) {
      e.printStackTrace();
    }
    super.onPageFinished(view, url);
  }

  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    try {
      if (this.mClientHandler != null) {
        this.mClientHandler.onWebPageStarted(view, url, favicon);
      }
    }catch (Throwable t) {
      t.printStackTrace();
    }
    super.onPageStarted(view, url, favicon);
  }

  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
  {
    try
    {
      if (this.mClientHandler != null)
        this.mClientHandler.onWebReceivedError(view, errorCode, description, failingUrl);
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
    }
    super.onReceivedError(view, errorCode, description, failingUrl);
  }

  /**
   * Returns null for foreign URLs. The map is built from the first own-domain URL, reused for
   * later ones, and rebuilt only while it is empty.
   */
  public Map<String, String> getHeaderMap(String u) {
    if (!GLC_WebViewSetting.checkIfUrlIsMine(u))
      return null;
    if ((this.mHeaderMap == null) || (this.mHeaderMap.size() == 0)) {
      this.mHeaderMap = GLC_WebViewSetting.getHeaderMap(this.mClientHandler.getContext(), u);
    }
    return this.mHeaderMap;
  }

  public void onReceivedSslError(WebView paramWebView, SslErrorHandler paramSslErrorHandler, SslError paramSslError)
  {
    // Any SSL error cancels the load, so pages with certificate problems are not shown.
    paramSslErrorHandler.cancel();
  }

  @SuppressLint({"NewApi"})
  public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
    Map<String, String> headers = getHeaderMap(url);
    if (headers != null) {
      // Ajax-marked requests are fetched natively with the cached headers, caching off and
      // synchronously, and returned as a utf-8 JSON response. If no stream comes back, the WebView
      // performs the request itself.
      if (url.contains("requestisajax=1")) {
        InputStream localInputStream = null;
        try {
          headers = getHeaderMap(url);
          List<Header> olditems = new ArrayList<>();

          for (Map.Entry<String, String> kv : headers.entrySet()) {
            olditems.add(new BasicHeader(kv.getKey(), kv.getValue()));
          }
          localInputStream = HttpRequestBuilder.create(view.getContext(), url).setHeaders(olditems).setCacheEnabled(false).setAsync(false).openStream(false);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        if (localInputStream != null)
          return new WebResourceResponse("application/json", "utf-8", localInputStream);
      }
      else if (url.contains("forcecommonheader=1")) {
        // The marker is cut out but any ? or & around it stays, so a?forcecommonheader=1&b=2
        // becomes a?&b=2. That URL is reloaded with headers, while the intercepted request still
        // proceeds because null is returned.
        final String forcedUrl = url.replaceAll("forcecommonheader=1", "");
        final Map<String, String> forcedHeaders = getHeaderMap(forcedUrl);
        // Requests are intercepted on a background thread; the WebView is driven from its own.
        view.post(new Runnable() {
          public void run() {
            view.loadUrl(forcedUrl, forcedHeaders);
          }
        });
      }
    }
    // Returning null lets the WebView perform the request normally.
    return null;
  }
}
