package com.lanvevex.paysdk.http.proxy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.lanvevex.common.util.LogUtil;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * One HTTP request to a game server over HttpURLConnection: form params (query string for GET,
 * urlencoded body for POST, or a raw body with its content type), the SDK's headers, retries, a
 * response cache and an optional loading dialog. The result is the response body, or null when
 * the request failed or the server answered with a non-2xx status.
 */
public class HttpRequestBuilder {

    public interface Callback {
        void onResponse(String response);
    }

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;
    private static final int MAX_TRIES = 3;

    private final Context context;
    private final String url;
    private final List<NameValuePair> params;
    private List<Header> headers;
    private boolean post = true;
    private boolean retry = true;
    private boolean cache = true;
    private boolean showLoading = true;
    private boolean gzip = true;
    private boolean async = false;
    private boolean log = true;
    // No transport cipher, signature or auth scheme exists in the program: these flags are kept as
    // the callers set them.
    private boolean encrypt = true;
    private boolean sign = true;
    private boolean needAuth = true;
    private String contentType;
    private String body;
    private Callback callback;

    private HttpRequestBuilder(Context context, String url, List<NameValuePair> params, List<Header> headers) {
        this.context = context;
        this.url = url;
        this.params = params == null ? new ArrayList<NameValuePair>() : params;
        this.headers = headers;
    }

    public static HttpRequestBuilder create(Context context, String url) {
        return new HttpRequestBuilder(context, url, null, null);
    }

    public static HttpRequestBuilder create(Context context, String url, List<Header> headers) {
        return new HttpRequestBuilder(context, url, null, headers);
    }

    public static HttpRequestBuilder create(Context context, String url, List<NameValuePair> params, List<Header> headers) {
        return new HttpRequestBuilder(context, url, params, headers);
    }

    public static HttpRequestBuilder newRequest(Context context, String url, List<NameValuePair> params, List<Header> headers) {
        return create(context, url, params, headers);
    }

    public static HttpRequestBuilder createRequest(Context context, String url, List<NameValuePair> params, List<Header> headers) {
        return create(context, url, params, headers);
    }

    public static HttpRequestBuilder build(Context context, String url, List<NameValuePair> params, List<Header> headers) {
        return create(context, url, params, headers);
    }

    public HttpRequestBuilder setHeaders(List<Header> headers) { this.headers = headers; return this; }
    public HttpRequestBuilder setPost(boolean post) { this.post = post; return this; }
    public HttpRequestBuilder setContentType(String contentType) { this.contentType = contentType; return this; }
    public HttpRequestBuilder setBody(String body) { this.body = body; return this; }
    public HttpRequestBuilder setAsync(boolean async) { this.async = async; return this; }
    public HttpRequestBuilder setCallback(Callback callback) { this.callback = callback; return this; }
    public HttpRequestBuilder setLogEnabled(boolean log) { this.log = log; return this; }

    public HttpRequestBuilder setRetry(boolean retry) { this.retry = retry; return this; }
    public HttpRequestBuilder setRetryEnabled(boolean retry) { return setRetry(retry); }
    public HttpRequestBuilder setRetryOnFail(boolean retry) { return setRetry(retry); }
    public HttpRequestBuilder withRetry(boolean retry) { return setRetry(retry); }

    public HttpRequestBuilder setCache(boolean cache) { this.cache = cache; return this; }
    public HttpRequestBuilder setUseCache(boolean cache) { return setCache(cache); }
    public HttpRequestBuilder setCacheEnabled(boolean cache) { return setCache(cache); }
    public HttpRequestBuilder withCache(boolean cache) { return setCache(cache); }

    public HttpRequestBuilder setShowLoading(boolean show) { this.showLoading = show; return this; }
    public HttpRequestBuilder setShowProgress(boolean show) { return setShowLoading(show); }

    public HttpRequestBuilder setGzip(boolean gzip) { this.gzip = gzip; return this; }
    public HttpRequestBuilder setGzipEnabled(boolean gzip) { return setGzip(gzip); }
    public HttpRequestBuilder setCompress(boolean gzip) { return setGzip(gzip); }
    public HttpRequestBuilder setCompressed(boolean gzip) { return setGzip(gzip); }

    public HttpRequestBuilder setEncrypt(boolean encrypt) { this.encrypt = encrypt; return this; }
    public HttpRequestBuilder setEncrypted(boolean encrypt) { return setEncrypt(encrypt); }
    public HttpRequestBuilder setSign(boolean sign) { this.sign = sign; return this; }
    public HttpRequestBuilder setSignature(boolean sign) { return setSign(sign); }
    public HttpRequestBuilder setNeedAuth(boolean needAuth) { this.needAuth = needAuth; return this; }

    /** Sends with the method set by setPost (POST unless changed). */
    public String execute() {
        if (!async) {
            return run();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = HttpRequestBuilder.this.run();
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        }).start();
        return null;
    }

    public String send() { return execute(); }
    public String build() { return execute(); }
    public String executeWithBody() { return setPost(true).execute(); }
    public String get() { return setPost(false).execute(); }
    public String doGet() { return get(); }
    public String post() { return setPost(true).execute(); }
    public String doPost() { return post(); }

    /** The response body as a stream, or null; post false sends a GET. */
    public InputStream openStream(boolean post) {
        String response = setPost(post).run();
        return response == null ? null : new ByteArrayInputStream(response.getBytes(java.nio.charset.Charset.forName("UTF-8")));
    }

    /** The last response cached for this url and params, or null. */
    public String getCachedResponse() {
        return context == null ? null : cachePrefs().getString(cacheKey(), null);
    }

    private String run() {
        ProgressDialog[] dialog = showLoading ? showDialog() : null;
        try {
            String response = null;
            for (int i = 0; i < (retry ? MAX_TRIES : 1) && response == null; i++) {
                response = request();
            }
            if (cache && context != null) {
                if (response != null) {
                    cachePrefs().edit().putString(cacheKey(), response).apply();
                } else {
                    response = getCachedResponse();
                }
            }
            return response;
        } finally {
            dismissDialog(dialog);
        }
    }

    private String request() {
        HttpURLConnection conn = null;
        try {
            String query = encodeParams();
            String target = url;
            byte[] out = null;
            if (body != null) {
                out = body.getBytes("UTF-8");
                if (query.length() > 0) {
                    target = url + (url.contains("?") ? "&" : "?") + query;
                }
            } else if (post) {
                out = query.getBytes("UTF-8");
            } else if (query.length() > 0) {
                target = url + (url.contains("?") ? "&" : "?") + query;
            }
            if (log) {
                LogUtil.d("HttpRequestBuilder " + (out != null ? "POST " : "GET ") + target);
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestProperty("Accept-Encoding", "gzip");
            if (headers != null) {
                for (Header header : headers) {
                    if (header != null && header.getValue() != null) {
                        conn.setRequestProperty(header.getName(), header.getValue());
                    }
                }
            }
            if (out != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType != null ? contentType
                        : "application/x-www-form-urlencoded; charset=UTF-8");
                if (gzip) {
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    GZIPOutputStream gz = new GZIPOutputStream(zipped);
                    gz.write(out);
                    gz.close();
                    out = zipped.toByteArray();
                    conn.setRequestProperty("Content-Encoding", "gzip");
                }
                OutputStream os = conn.getOutputStream();
                os.write(out);
                os.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                LogUtil.e("HttpRequestBuilder " + target + " answered " + code);
                return null;
            }
            InputStream in = conn.getInputStream();
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            String response = bytes.toString("UTF-8");
            if (log) {
                LogUtil.d("HttpRequestBuilder response: " + response);
            }
            return response;
        } catch (Exception e) {
            LogUtil.e("HttpRequestBuilder " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String encodeParams() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : params) {
            if (pair == null || pair.getName() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private SharedPreferences cachePrefs() {
        return context.getSharedPreferences("http_request_cache", Context.MODE_PRIVATE);
    }

    private String cacheKey() {
        try {
            return url + "?" + encodeParams() + (body == null ? "" : "#" + body);
        } catch (Exception e) {
            return url;
        }
    }

    private ProgressDialog[] showDialog() {
        if (!(context instanceof Activity) || Looper.myLooper() == Looper.getMainLooper()) {
            return null;
        }
        final ProgressDialog[] dialog = new ProgressDialog[1];
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!((Activity) context).isFinishing()) {
                    dialog[0] = ProgressDialog.show(context, null, null);
                }
            }
        });
        return dialog;
    }

    private static void dismissDialog(final ProgressDialog[] dialog) {
        if (dialog == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (dialog[0] != null && dialog[0].isShowing()) {
                    dialog[0].dismiss();
                }
            }
        });
    }
}
