/*
 * Routes WebView navigation for the pay screens. Non-http URLs are matched against several schemes
 * and handed to other activities through intents. Web URLs are loaded again by this client, with a
 * common header map attached when one applies. That map comes from getCommonHeaders, which caches
 * the first non-empty map built from the listener's context and is shared by
 * shouldOverrideUrlLoading and shouldInterceptRequest. shouldInterceptRequest also serves marked
 * ajax requests through HttpRequestBuilder and reloads marked URLs with headers on the view's
 * thread. Page start, finish and error events go to the WebViewCallback listener before the
 * default handling.
 */
package com.lanvevex.paysdk.webviews;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.lanvevex.paysdk.webviews.callback.WebViewCallback;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public final class PayWebViewClient extends WebViewClient {

    /**
     * Must be non-null for URL routing and header building, where its getContext is called
     * directly; only the page-event callbacks check it for null.
     */
    private WebViewCallback listener;

    public PayWebViewClient(WebViewCallback listener) {
        this.listener = listener;
    }

    /**
     * Always returns true, so the WebView never navigates on its own: handled non-http URLs stop
     * here, and every other URL is loaded again explicitly through loadUrl at the end.
     */
    @SuppressLint("NewApi")
    @Override
    public final boolean shouldOverrideUrlLoading(WebView app_web_view, String url) {

        boolean shouldOverrideUrl = false;

        // toLowerCase makes the test case-insensitive, and "https" also starts with "http", so
        // both web schemes skip this routing; a null url skips it too.
        if (url != null && (!url.toLowerCase().startsWith("http"))) {
            // 当做wdj协议解析
            if (url.contains("scheme=wdj")) {
                // This only marks the URL handled and launches nothing, so such a URL is neither
                // opened nor loaded unless a later branch launches it.
                shouldOverrideUrl = true;
            }

            // 当做games:协议解析
            if (url.startsWith("games:")) {
                try {
                    List<Intent> list = IntentUtil.getIntentList(listener.getContext(), url);
                    String pkgname = listener.getContext().getPackageName();

                    // Launches only when the first resolved intent targets this app's own package,
                    // compared ignoring case; a null component or any other exception is
                    // swallowed, leaving the URL to the later checks.
                    if (list.size() > 0 && pkgname.equalsIgnoreCase(list.get(0).getComponent().getPackageName())) {
                        Intent intent = list.get(0);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        listener.getContext().startActivity(intent);
                        shouldOverrideUrl = true;
                    }
                } catch (Exception e) {
                }
            }

            // 当做market协议解析
            if (url.startsWith("market:")) {
                try {
                    List<Intent> list = IntentUtil.getIntentList(listener.getContext(), url);
                    if (list.size() > 0) {
                        for (Intent intent : list) {
                            // Picks the first resolved intent whose package name contains this
                            // string; if none matches, the URL falls through to the generic launch
                            // below.
                            if (intent.getComponent().getPackageName().contains("com.android.vending")) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                listener.getContext().startActivity(intent);
                                shouldOverrideUrl = true;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            // 当做intent协议解析
            if (url.startsWith("intent:")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Adding BROWSABLE and clearing the component, the URI grant flags and, on API
                    // 15 and later where setSelector exists, the selector limit the parsed intent
                    // to activities that accept browsable links, whatever target the URL names.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    // Example: parsed flags 0x10000003 ANDed with ~(0x1 | 0x2) become 0x10000000,
                    // so only the read and write URI grants are dropped.
                    intent.setFlags(intent.getFlags()
                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

                    if (Build.VERSION.SDK_INT >= 15) {
                        intent.setSelector(null);
                    }
                    PackageManager pm = listener.getContext().getPackageManager();
                    // Started only if at least one activity resolves; otherwise the URL reaches
                    // the generic launch below.
                    List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
                    if (list.size() > 0) {
                        listener.getContext().startActivity(intent);
                        shouldOverrideUrl = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 最后的判断，如果没处理，直接启动该协议
            if (!shouldOverrideUrl) {

                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    listener.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set even when startActivity throws, so a non-http URL that cannot be opened is
                // dropped instead of being loaded in the WebView.
                shouldOverrideUrl = true;
            }
        }

        if (!shouldOverrideUrl) {
            final Map<String, String> headers = getCommonHeaders(url);
            // Headers are attached only for URLs starting with lowercase "http" and when
            // SdkInfo.getSdkVersion() is at least FROYO (8), the level that added loadUrl with a
            // header map; otherwise the plain load runs.
            if (headers != null && headers.size() > 0
                    && SdkInfo.getSdkVersion() >= Build.VERSION_CODES.FROYO
                    && url != null && url.startsWith("http")) {
                app_web_view.loadUrl(url, headers);
            }else{
                app_web_view.loadUrl(url);
            }

        }
        return true;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Listener errors are caught so the default WebViewClient handling below still runs; the
        // other two page callbacks follow the same pattern.
        try {
            if (this.listener != null) {
                this.listener.onWebPageFinished(view, url);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        super.onPageFinished(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        try {
            if (this.listener != null) {
                this.listener.onWebPageStarted(view, url, favicon);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        try {
            if (this.listener != null) {
                this.listener.onWebReceivedError(view, errorCode, description, failingUrl);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * Once non-empty it is reused for every later URL; only getCommonHeaders writes it.
     */
    private Map<String, String> headerCache = null;

    /**
     * Returns null when SdkInfo.needsCommonHeaders rejects the URL. Otherwise it returns the
     * cached map, building it from the listener's context whenever the cache is null or empty, so
     * an empty build is retried on the next call.
     */
    public final Map<String, String> getCommonHeaders(String url) {
        Map<String, String> map = null;
        if (!SdkInfo.needsCommonHeaders(url)) {
            map = null;
        } else {
            if (headerCache != null && headerCache.size() != 0) {
                map = headerCache;
            } else {
                headerCache = SdkInfo.buildCommonHeaders(this.listener.getContext());
                map = headerCache;
            }

        }
        return map;
    }

    /**
     * SSL证书错误时取消加载
     */
    @Override
    public final void onReceivedSslError(WebView app_web_view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    @SuppressLint("NewApi")
    @Override
    public final WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
        final Map<String, String> headerMap = getCommonHeaders(url);
        if (headerMap == null) {
            return null;
        }
        // 证明是ajax请求
        if (url.contains("requestisajax=1")) {
            InputStream ins = null;
            try {
                Map<String, String> headers = getCommonHeaders(url);

                List<Header> headerList = new ArrayList<Header>();
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    headerList.add(new BasicHeader(header.getKey(), header.getValue()));
                }

                HttpRequestBuilder builder = HttpRequestBuilder.create(view.getContext(), url);
                ins = builder.setHeaders(headerList).setCacheEnabled(false).setAsync(false).openStream(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ins != null) {
                return new WebResourceResponse("application/json", "utf-8", ins);
            }

        } else if (url.contains("forcecommonheader=1")) {
            // replaceAll takes a regex, but this pattern has no special characters, so each
            // literal occurrence is removed: .../pay?forcecommonheader=1&a=2 becomes .../pay?&a=2.
            final String forcedUrl = url.replaceAll("forcecommonheader=1", "");
            final Map<String, String> forcedHeaders = getCommonHeaders(forcedUrl);
            // Requests are intercepted on a background thread; the WebView is driven from its own.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.loadUrl(forcedUrl, forcedHeaders);
                }
            });
            // The original request still proceeds, while the posted loadUrl reloads the stripped
            // URL with headers.
            return null;
        }
        return null;
    }

}
