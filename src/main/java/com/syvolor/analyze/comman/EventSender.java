/*
 * Posts batches of events to the analytics endpoint and keeps an offset to the server clock.
 * sendEvents packs each event's JSON into one array and passes it to sendJson, off the main
 * thread. sendJson gzips the body when allowed, signs the query with cgi and timestamp, POSTs it,
 * and reports the result through Callback. syncServerTime fetches the server timestamp on a new
 * thread; while it runs, the syncing flag makes sendJson return without sending or calling back.
 * Event reads serverTime and localTimeAtSync to stamp server_time.
 */
package com.syvolor.analyze.comman;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.stone.endpoints.UrlConfig;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.debugInfo.DebugInfoStore;
import com.syvolor.paysdk.callback.HeaderManager;
import com.base.analytics.util.GzipUtils;
import com.syvolor.util.SignUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSender {

    /**
     * Seconds; 0 means no sync has succeeded yet, and Event then omits server_time.
     */
    long serverTime = 0; // 与服务器交互获取的时间
    long localTimeAtSync = 0; // 同步本地时间

    final int timeoutMs = 8000;

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Static and shared by all sends in the process: once compression throws or yields no bytes,
     * zipEnabled stays false and later bodies go out as plain JSON.
     */
    private static boolean zipEnabled = true; // 开启压缩解压
    private static boolean zipErrorReported = true; // 异常上报

    static final class InstanceHolder {
        static EventSender instance = new EventSender();
    }

    public static EventSender getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Set by beginSync and cleared once the time request returns or throws.
     */
    volatile boolean syncing = false;

    /**
     * events must be non-null, and the array keeps their order. When called on the main thread the
     * network work moves to a new thread; otherwise it runs on the caller's thread.
     */
    public final void sendEvents(final Context context, List<Event> events, final Callback callback) {
        final JSONArray array = new JSONArray();
        for (Event event : events) {
            array.put(event.data);
        }
        if (ThreadUtil2.isMainThread()) {
            ThreadUtil2.runInNewThread(new Runnable() {
                @Override
                public void run() {
                    sendJson(context, array.toString(), callback);
                }
            });
        } else {
            sendJson(context, array.toString(), callback);
        }
    }


    public final void sendJson(Context context, String str, Callback callback) {
        // Locking on the class object makes sends run one at a time across the process.
        synchronized (EventSender.class) {
            // Returns without calling the callback while a sync runs or when the body is blank, so
            // the caller gets neither onSuccess nor onFailure.
            if (syncing || StringUtil.isBlank(str)) {
                return;
            }

            Boolean success = false;
            HttpURLConnection connection = null;
            BufferedWriter writer = null;
            OutputStream out = null;
            try {
                LogUtil.d("zip sendEvent: puid=" + FingerInfo.getFinger(context).getUid(context));
                LogUtil.d("zip sendEvent: zipJson=" + str);
                byte[] resultByte = null;
                int zipLength = 0;
                // Compression runs only when the debug start-log flag is off; otherwise zipLength
                // stays 0 and the body is sent as JSON text.
                if (!DebugInfoStore.isLastStartLogEnabled(context)) {
                    if (zipEnabled) {
                        try {
                            resultByte = GzipUtils.compress(str);
                            zipEnabled = true;
                        } catch (Exception e) {
                            zipEnabled = false; // 出现过异常就直接关闭
                            zipErrorReported = false;
                            AnalyticsReporter.getInstance().reportEvent(context, "SDK_eventZipError", null);
                        }
                    }
                    if (resultByte != null) {
                        zipLength = resultByte != null ? resultByte.length : 0;
                    }
                    // Reached with zipLength 0 when compression returned null or nothing, or was
                    // already off. The catch above clears the flag, so a thrown compression error
                    // is reported only once, and this branch reports at most once per process.
                    if (zipLength == 0 && zipErrorReported) {
                        zipErrorReported = false;
                        zipEnabled = false;
                        AnalyticsReporter.getInstance().reportEvent(context, "SDK_eventZipError", null); //每次运行仅第一次上报
                    }
                }


                // Signing covers cgi, timestamp and body. The body is then removed, so the URL
                // carries only cgi, timestamp and anything signParams adds.
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("cgi", CgiKey.getCgi(context)));
                params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
                // body 参与签名，但不拼在 URL 上
                NameValuePair bodyParam = new BasicNameValuePair("body", str);
                params.add(bodyParam);
                SignUtils.signParams(params, new BasicNameValuePair("key", "YOUR_SIGN_KEY"));
                // remove matches by the same object passed to add, so the body entry is dropped
                // from the list.
                params.remove(bodyParam);

                // buildUrl appends the values without URL encoding.
                String url = buildUrl(UrlConfig.sendEventUrl(), params);
                LogUtil.d("finalUrl:" + url);
                URL url1 = new URL(url);
                connection = (HttpURLConnection) url1.openConnection();
                connection.setRequestProperty("User-agent", "Mozilla/5.0 (Linux; Android 4.4; Nexus 4 Build/KRT16S) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.98 Mobile Safari/537.36");
                connection.setRequestProperty("Upgrade-Insecure-Requests", "1");
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("Accept-Encoding", "deflate, sdch");
                connection.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
                // Content-length matches the bytes written below: the compressed length, or
                // str.getBytes(), which uses the platform default charset (UTF-8 on Android) as
                // the writer does.
                if (zipLength > 0) {
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    connection.setRequestProperty("Content-length", String.valueOf(zipLength));
                } else {
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Content-length", String.valueOf(str.getBytes().length));
                }
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
                // Devices at API level 9 or lower get Connection: close.
                if (Build.VERSION.SDK_INT <= 9) {
                    connection.setRequestProperty("Connection", "close");
                }
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Shared headers are set after the defaults, so a header with the same name
                // replaces the default; blank values are skipped.
                for (Header entry : HeaderManager.instance.getHeaders()) {
                    String value = entry.getValue();
                    if (!StringUtil.isBlank(value)) {
                        connection.setRequestProperty(entry.getName(), value);
                    }
                }
                if (!TextUtils.isEmpty(str)) {
                    out = connection.getOutputStream();
                    if (zipLength > 0) {
                        out.write(resultByte);
                        out.flush();
                        out.close();
                    } else {
                        writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                        writer.write(str);
                        writer.flush();
                        writer.close();
                    }
                }

                // getInputStream throws IOException on error status codes, so those reach the
                // catch and call onFailure; the code check below handles other non-200/201/202
                // codes.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                LogUtil.d(" return: " + sb.toString());
                int response = connection.getResponseCode();
                success = response == 202 || response == 201 || response == 200;
                if (success) {
                    LogUtil.d("sendEvent succeed response:" + sb.toString());
                    callback.onSuccess();
                } else {
                    LogUtil.d("sendEvent fail response:" + sb.toString());
                    Exception e = new Exception(sb.toString());
                    callback.onFailure();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("sendEvent fail " + e.getMessage());
                callback.onFailure();

            } finally {
                // Streams already closed in the try are flushed and closed again here, with
                // IOExceptions only printed. The writer is handled only when out is non-null.
                if (out != null) {
                    try {
                        out.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (writer != null) {
                        try {
                            writer.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            writer.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }


    /**
     * Example: prefix P with cgi=a_b and timestamp=1 gives "P?cgi=a_b&timestamp=1". An empty list
     * returns the prefix unchanged.
     */
    private static String buildUrl(String mUrlPerfix, List<NameValuePair> params) {
        StringBuilder builder = new StringBuilder(mUrlPerfix);
        int size = params.size();
        NameValuePair tmp;
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                builder.append("?");
            } else {
                builder.append("&");
            }
            tmp = params.get(i);
            builder.append(tmp.getName()).append("=").append(tmp.getValue());
        }
        String url = builder.toString();
        return url;
    }


    /**
     * Synchronized on the instance, not on the class lock that sendJson holds; the check-and-set
     * is atomic among beginSync callers, so only one sync runs at a time.
     */
    private synchronized boolean beginSync() {
        if (syncing) {
            return false;
        }
        syncing = true;
        return true;
    }

    // 同步服务器时间
    public final void syncServerTime(final Context context) {
        ThreadUtil2.runInNewThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (beginSync()) {
                        List<NameValuePair> params = new ArrayList<>();

                        params.add(new BasicNameValuePair("cgi", CgiKey.getCgi(context)));
                        params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
                        SignUtils.signParams(params, new BasicNameValuePair("key", "YOUR_SIGN_KEY"));

                        List<Header> headers = HeaderManager.instance.getHeaders();
                        String url = UrlConfig.analyzeServerTimeUrl();
                        // Plain GET without encryption; the signed params go on the request.
                        String response = HttpRequestBuilder.create(context, url, params, headers).setPost(false).setEncrypt(false).execute();
                        // Cleared as soon as the response arrives, before parsing, so sends are
                        // unblocked even if parsing fails.
                        syncing = false;
                        LogUtil.d("timestamp response:" + response);
                        try {
                            // A response that is not JSON throws JSONException, caught below, and
                            // leaves the earlier offset in place.
                            JSONObject json = new JSONObject(response);
                            long timestamp = json.optLong("timestamp", 0);
                            if (timestamp != 0) {
                                // Both values are updated only when the response carries a
                                // nonzero time, so the offset stays unused until a sync returns one.
                                serverTime = timestamp;
                                localTimeAtSync = System.currentTimeMillis() / 1000;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    // Clears the flag when signing or the request throws, so later syncs and sends
                    // are not blocked.
                    syncing = false;
                    e.printStackTrace();
                }

            }
        });

    }
}
