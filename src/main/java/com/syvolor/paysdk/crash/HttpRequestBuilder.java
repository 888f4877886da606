package com.syvolor.paysdk.crash;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One form request of the crash reporter: prepare encodes the params as an urlencoded body,
 * build opens the connection, sends headers and body, and returns it for the caller to read.
 */
public final class HttpRequestBuilder {
    private final String url;
    private String requestMethod = "GET";
    private Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private byte[] body;

    public HttpRequestBuilder(String url) {
        this.url = url;
    }

    public HttpRequestBuilder setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
        return this;
    }

    public HttpRequestBuilder setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public HttpRequestBuilder setHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public HttpRequestBuilder prepare() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        body = sb.toString().getBytes("UTF-8");
        return this;
    }

    public HttpURLConnection build() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod(requestMethod);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }
        if (body != null && "POST".equals(requestMethod)) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
        return connection;
    }
}
