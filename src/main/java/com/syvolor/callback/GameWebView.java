package com.syvolor.callback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;

import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.PackageUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.CustomerServiceActivity;
import com.lanvevex.paysdk.webviews.SdkInfo;
import com.lanvevex.paysdk.webviews.callback.WebViewCallback;
import com.stone.endpoints.UrlConfig;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.command.ICommandHandler;
import com.syvolor.webcommand.params.CommandRequest;
import com.syvolor.debugInfo.DebugInfoStore;
import com.syvolor.paysdk.WebViewEventDispatcher;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.livechat.LiveChatManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameWebView extends WebView {

  Context context;
  ResponseListener pageListener;
  GameInfo gameInfo;

  WebViewDatabase webViewDatabase;

  public GameWebView(Context context, ResponseListener listener) {
    super(context.getApplicationContext());
    this.context = context;
    this.pageListener = listener;
    WebSettings settings = getSettings();
    if (settings != null) {
      settings.setJavaScriptEnabled(true);
      settings.setLoadsImagesAutomatically(true);
      settings.setUseWideViewPort(true);
      settings.setSaveFormData(true);
      settings.setSavePassword(false);
      settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
      if (Build.VERSION.SDK_INT > 7)
        settings.setPluginState(
            WebSettings.PluginState.valueOf(WebSettings.PluginState.ON_DEMAND.toString()));
      settings.setSupportZoom(true);
      settings.setSupportMultipleWindows(true);
      settings.setAppCacheEnabled(true);
      settings.setDatabaseEnabled(true);
      settings.setDomStorageEnabled(true);
    }
    CookieManager instance = CookieManager.getInstance();
    if (instance != null) {
      instance.setAcceptCookie(true);
    }

    setLongClickable(false);
    setScrollbarFadingEnabled(true);
    setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    setDrawingCacheEnabled(true);
    if (Build.VERSION.SDK_INT >= 19 && DebugInfoStore.isLastStartLogEnabled(context)) {
      setWebContentsDebuggingEnabled(true);
    }

    setWebViewClient(new GameWebViewClient2());
    setMinimumHeight(200);
    setBackgroundColor(Color.WHITE);
    webViewDatabase = WebViewDatabase.getInstance(this.context);
    addJavascriptInterface(new JsBridge(), "myAndroid");

    // js variables
    gameInfo = new GameInfo();
    FingerInfo f = FingerInfo.getFinger(context);
    String curPkg = context.getPackageName();
    PackageInfo packageInfo = PackageUtil2.getInstalledPackageInfo(context, curPkg);
    int version = packageInfo.versionCode;

    AccountInfo currentAccount = SyvolorAccountManager.getInstance(context).getCurrentAccount();
    String gameUid = "";
    if (currentAccount != null && SdkCallbackManager.isLoggedIn()) {
      gameUid = currentAccount.getGameUid();
    }
    gameInfo.type = "0";
    gameInfo.gameUid = gameUid;
    gameInfo.gamePkg = curPkg;
    gameInfo.gameVc = version + "";
    gameInfo.cpId = PaySdkConfig.getInstance(context).getCpidForLog();
    gameInfo.gameId = PaySdkConfig.getInstance(context).getGameIdForLog();
    LogUtil.d("gameid=" + gameInfo.gameId);
    gameInfo.channel = PaySdkConfig.getInstance(context).getChannel(context);
    gameInfo.imei = f.getImei(context);
    gameInfo.phoneType = f.getDevice();
    gameInfo.phoneVersion = f.getOs_release();
    gameInfo.networkType = f.getNetworktype();
    gameInfo.wifi = f.getWifi();
    gameInfo.globalCode = SdkCallbackManager.getGlobalCode(context) + "";
    AccountInfo aInfo = SyvolorAccountManager.getInstance(context).getCurrentAccount();
    gameInfo.accountName = (SdkCallbackManager.isLoggedIn() && aInfo != null) ? aInfo
        .getLoginName() : "";
    gameInfo.gamiUid = "";
    if (StringUtil.isBlank(gameInfo.gamiUid) && SdkCallbackManager.isLoggedIn()) {
      gameInfo.roleName = SyvolorAccountManager.getInstance(context).getCurrentRoleName(context);
    } else {
      gameInfo.roleName = "";
    }
    if (StringUtil.isBlank(gameInfo.gamiUid) && SdkCallbackManager.isLoggedIn()) {
      gameInfo.serverName = SyvolorAccountManager.getInstance(context).getCurrentServerName(context);
    } else {
      gameInfo.serverName = "";
    }
    gameInfo.email = "";
    gameInfo.sdkVersion = "5.2.10.04";
    gameInfo.deviceType = "0";
    gameInfo.puid = f.getUid(context);

    if (Build.VERSION.SDK_INT >= 11) {
      if (this.isHardwareAccelerated()) {
        LogUtil.d("webview.isHardwareAccelerated");
      }
      this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    this.setPictureListener(new NewPictureListener());
    WebCommandManager.getInstance().attach(context);
  }

  public final void closeGame() {
    if (hasSession()) {
      LogUtil.d("javascript:close");
      loadUrl("javascript:close()");
    }
  }

  public final void reconnect(boolean onlyReconnect) {
    if (hasSession() || onlyReconnect) {
      LogUtil.d("javascript:reconnect");
      loadUrl("javascript:reconnect()");
    }
  }

  private static boolean hasSession() {
    return !StringUtil.isBlank(LiveChatManager.getInstance().getConversationId());
  }

  boolean loaded = false;

  /**
   * Loads the url, adding the request headers when they apply.
   */
  @Override
  public final void loadUrl(String url) {
    Map<String, String> requestHeaders = buildAuthHeaders(url);
    if (requestHeaders != null) {
      super.loadUrl(url, requestHeaders);
    } else {
      super.loadUrl(url);
    }
  }

  private static Map<String, String> buildAuthHeaders(String url) {
    try {
      if (SdkInfo.getSdkVersion() >= 8 && url != null && url.startsWith("http")
          && SdkInfo.needsCommonHeaders(url)) {
        Map<String, String> requestHeaders = new HashMap<String, String>();
        List<Header> headers = HeaderManager.instance.getHeaders();
        for (Header header : headers) {
          if (!StringUtil.isBlank(header.getValue())) {
            requestHeaders.put(header.getName(), header.getValue());
          }
        }
        return requestHeaders;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  private final class GameWebViewClient2 extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) { // 重写此方法表明点击网页里面的链接还是在当前的webView里跳转，不跳到浏览器那边
      LogUtil.d("WebView shouldOverrideUrlLoading url=" + url);
      if (url != null) {
        view.loadUrl(url);
        return false;
      }
      return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
        String realm) {
      String username = null;
      String password = null;
      if (handler.useHttpAuthUsernamePassword() && view != null) {
        String[] http_auth = view.getHttpAuthUsernamePassword(host, realm);
        if (http_auth != null && http_auth.length == 2) {
          username = http_auth[0];
          password = http_auth[1];
        }
      }
      handler.proceed(username, password);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      handler.cancel();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      LogUtil.d("WebView onPageFinished url=" + url);
      String fixUploadJsFileUrl = UrlConfig.urlLivechatHost() + "js/fixupload.js";
      StringBuilder injectScriptBuilder = new StringBuilder();
      injectScriptBuilder
          .append("var newscript = document.createElement(\"script\");newscript.src=\"");
      injectScriptBuilder.append(fixUploadJsFileUrl);
      injectScriptBuilder.append("\";");

      injectScriptBuilder.append("newscript.onload=function(){");
      injectScriptBuilder.append("fixAndroidFileUpload();");
      injectScriptBuilder.append("};");

      injectScriptBuilder.append("document.body.appendChild(newscript);");
      String injectScript = injectScriptBuilder.toString();
      loadUrl("javascript:" + injectScript);
      clearHistory();
      if (pageListener != null) {
        pageListener.onResult(url);
      }
      super.onPageFinished(view, url);
      WebViewEventDispatcher.getInstance().dispatchPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) { // 页面开始
      LogUtil.d("WebView onPageStarted url=" + url);
      currentUrl = url;
      if (pageListener != null) {
        pageListener.onLoadStart();
      }
      WebViewEventDispatcher.getInstance().dispatchPageStarted(view, url, favicon);
      super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      LogUtil.d("WebView onReceivedError");
      if (!StringUtil.isBlank(currentUrl)) {
        view.reload();
      }
    }
  }

  String currentUrl = "";

  boolean destroyed = false;

  public void destroyWebView() {
    if (!destroyed) {
      clearCache(false);
      removeAllViews();
      destroy();
      destroyed = true;
    }
  }

  @SuppressWarnings("deprecation")
  private class NewPictureListener implements PictureListener {

    public NewPictureListener() {
      super();
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {
      LogUtil.d("WebView onNewPicture");
    }
  }

  class GameInfo {
    public String type;
    public String gameUid;
    public String gameId;
    public String cpId;
    public String gamiUid;
    public String roleName;
    public String accountName;
    public String gamePkg;
    public String serverName;
    public String channel;
    public String globalCode;
    public String imei;
    public String phoneType;
    public String phoneVersion;
    public String networkType;
    public String wifi;
    public String gameVc;
    public String sdkVersion;
    public String deviceType;
    public String puid;
    public String email;
  }

  /**
   * Native methods exposed to the page's javascript.
   */
  class JsBridge {

    @JavascriptInterface
    public void excuteScript(String script) {
      LogUtil.d("javscript call:" + script);
      post(new ScriptExecutor(script));
    }

    @JavascriptInterface
    public void changeToLeanCloud() {
      pageListener.onComplete();
      LiveChatManager.getInstance().startServiceNow();
      CustomerServiceActivity.openService(context, 2, "", "");
    }

    @JavascriptInterface
    public void setConversationId(String cid) {
      LiveChatManager.getInstance().setConversationId(cid);
      post(new Runnable() {
        @Override
        public void run() {
          clearHistory();
        }
      });
    }

    @JavascriptInterface
    public void removeConversationId() {
      LiveChatManager.getInstance().clearConversation();
      webViewDatabase.clearFormData();
      LiveChatManager.getInstance().startServiceNow();
    }

    @JavascriptInterface
    public String getRoleName() {
      return gameInfo.roleName;
    }

    @JavascriptInterface
    public String getGameid() {
      return gameInfo.gameId;
    }

    @JavascriptInterface
    public String getEmail() {
      return gameInfo.email;
    }

    @JavascriptInterface
    public String getCpid() {
      return gameInfo.cpId;
    }

    @JavascriptInterface
    public String getGameuid() {
      return gameInfo.gameUid;
    }

    @JavascriptInterface
    public String getGlobalCode() {
      return gameInfo.globalCode;
    }

    @JavascriptInterface
    public String getAccountName() {
      return gameInfo.accountName;
    }

    @JavascriptInterface
    public String getPhoneType() {
      return gameInfo.phoneType;
    }

    @JavascriptInterface
    public String getChannel() {
      return gameInfo.channel;
    }

    @JavascriptInterface
    public String getType() {
      return gameInfo.type;
    }

    @JavascriptInterface
    public String getGamiUID() {
      return gameInfo.gamiUid;
    }

    @JavascriptInterface
    public String getGameVc() {
      return gameInfo.gameVc;
    }

    @JavascriptInterface
    public String getServerName() {
      return gameInfo.serverName;
    }

    @JavascriptInterface
    public String getImei() {
      return gameInfo.imei;
    }

    @JavascriptInterface
    public String getNetworkType() {
      return gameInfo.networkType;
    }

    @JavascriptInterface
    public String getGamePkg() {
      return gameInfo.gamePkg;
    }

    @JavascriptInterface
    public String getPhoneVersion() {
      return gameInfo.phoneVersion;
    }

    @JavascriptInterface
    public String getSdkversion() {
      return gameInfo.sdkVersion;
    }

    @JavascriptInterface
    public String getDeviceType() {
      return gameInfo.deviceType;
    }

    @JavascriptInterface
    public String getWifi() {
      return gameInfo.wifi;
    }

    @JavascriptInterface
    public String getPuid() {
      return gameInfo.puid;
    }

    /**
     * Takes the stored entry for the given key; empty string if there is none.
     */
    @JavascriptInterface
    public String getImage(String imageIdx) {
      String temp = WebCommandManager.getInstance().uploadedImages.remove(imageIdx);
      if (temp == null) {
        temp = "";
      }
      return temp;
    }

    @JavascriptInterface
    public void goback(final boolean reload, final boolean reuploadImage) {
      ThreadUtil2.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          if(!reuploadImage && GameWebView.this.canGoBack()) {
            GameWebView.this.goBack();
            if(reload){
              WebViewEventDispatcher.getInstance().addListener(new WebViewCallback() {
                @Override
                public void onWebPageStarted(WebView m_webView, String url, Bitmap favicon) {

                }

                @Override
                public void onWebReceivedError(WebView m_webView, int errorCode, String description, String failingUrl) {

                }

                @Override
                public void onWebPageFinished(WebView m_webView, String url) {
                  GameWebView.this.reload();
                  WebViewEventDispatcher.getInstance().removeListener(this);
                }

                @Override
                public Context getContext() {
                  return null;
                }
              });
            }
          } else {
            pageListener.onComplete();
          }
        }
      });
    }

    @JavascriptInterface
    public void goback(final boolean reload) {
      ThreadUtil2.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          goback(reload, false);
        }
      });
    }

    @JavascriptInterface
    public void goback() {
      ThreadUtil2.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          goback(false);
        }
      });
    }

    @JavascriptInterface
    public void getHeader() {
      final List<Header> headerList = HeaderManager.instance.getHeaders();
      JSONObject tValue = new JSONObject();
      if (headerList != null) {
        for (Header h : headerList) {
          try {
            tValue.put(h.getName(), h.getValue());
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
      final String headersStr = tValue.toString();
      ThreadUtil2.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          loadUrl(String.format("javascript:getHeader('%s')", headersStr));
        }
      });
    }
  }

  class ScriptExecutor implements Runnable {
    String script = "";

    ScriptExecutor(String script) {
      this.script = script;
    }

    @Override
    public void run() {
      String[] temp = script.split(":");
      String[] cmds = null;
      String cmd = temp[0];
      String callback = "";

      if (temp.length > 1) {
        if (temp[1].contains("|")) {
          temp = temp[1].split("\\|");
          callback = temp[1];
          if (temp[0].length() > 0) {
            cmds = temp[0].split("\\.");
          }
        } else {
          cmds = temp[1].split("\\.");
        }
      }
      String[] subcmd = temp[0].split("\\.");
      CommandRequest request = new CommandRequest().setContext(context);
      if (cmds != null)
        request.setArgs((Object[]) cmds);
      if (!StringUtil.isBlank(callback)) {
        // trim trailing ()
        callback = callback.split("\\(")[0];
        request.setListener(new ScriptCallbackArg(callback));
        WebCommandManager.getInstance().pendingCallback = callback;
      }
      WebCommandManager.getInstance().dispatch(cmd, request);
      LogUtil.d("script: " + script + " length:"
          + (subcmd == null ? "null" : (subcmd.length + "")) + " callback:" + callback + " cmd:"
          + cmd + " params:" + cmds);
    }

  }

  class ScriptCallbackArg implements ICommandHandler {
    String name;

    ScriptCallbackArg(String callbackName) {
      name = callbackName;
    }
  }
}
