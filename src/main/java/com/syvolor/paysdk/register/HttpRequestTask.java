/*
 * Sends one GET or POST on an AsyncTask background thread, making up to retryCount attempts and
 * stopping at the first success. It then hands the status code and response body to the listener
 * on the main thread. Headers come from HeaderManager, and each attempt has encryption and logging
 * turned off.
 */
package com.syvolor.paysdk.register;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.syvolor.paysdk.callback.HeaderManager;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

public final class HttpRequestTask extends AsyncTask {

    /**
     * Status codes: 0 for success, -1 when the request call returned null, -99 when it threw.
     */
    public static final Integer SUCCESS = 0;
    public static final Integer NETWORK_ERROR = -1;
    public static final Integer UNKNOWN_ERROR = -99;

    private Context context;
    private String url;
    private boolean useGet;
    private List<NameValuePair> params;
    private ResultListener listener;
    private int retryCount;

    /**
     * Written only by an attempt that got a response, so it stays null when every attempt fails.
     */
    private String responseBody = null;

    @Override
    protected final Object doInBackground(Object[] objArr) {
        Integer result = null;
        // retryCount is the total number of attempts. With 1 the request is sent once; with 3 it
        // is sent up to three times, stopping after the first SUCCESS.
        for (int i = 0; i < retryCount; i++) {
            result = sendRequest();
            if (result.equals(SUCCESS)) {
                break;
            }
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // Runs on the main thread and passes the result of the last attempt along with whatever
        // body was stored.
        Integer result = (Integer) obj;
        if (listener != null) {
            listener.onResult(result, responseBody);
        }
    }


    public HttpRequestTask(Context context, String url, boolean useGet, List<NameValuePair> params, ResultListener listener, int retryCount) {
        this.context = context;
        this.url = url;
        this.useGet = useGet;
        this.params = params;
        this.listener = listener;
        this.retryCount = retryCount;
    }

    /**
     * <h1>描述：</h1>
     * 发送请求
     */
    private Integer sendRequest() {
        // Starts as SUCCESS and is overwritten only on a null response or an exception.
        Integer error = SUCCESS;
        try {
            List<Header> headerList = HeaderManager.instance.getHeaders();
            String response = null;
            if (useGet) {
                response = HttpRequestBuilder.newRequest(context, url, params, headerList)
                        .setEncrypted(false)
                        .setLogEnabled(false)
                        .get();
            } else {
                response = HttpRequestBuilder.newRequest(context, url, params, headerList)
                        .setEncrypted(false)
                        .setLogEnabled(false)
                        .post();
            }
            if (response == null) {
                error = NETWORK_ERROR;
            } else {
                responseBody = response;
            }
        } catch (Exception e) {
            LogUtil.e(e);
            error = UNKNOWN_ERROR;
        }
        return error;
    }

    public interface ResultListener {
        void onResult(int code, String responseBody);
    }
}
