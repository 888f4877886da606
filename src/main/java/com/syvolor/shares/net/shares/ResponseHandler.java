/*
 * Adapts loopj's AsyncHttpResponseHandler to ReportApi.Callback. On success, the body goes to
 * onSuccess, decoded with the platform default charset, or as an empty string when absent. On
 * failure, only the Throwable is passed to onFailure. A null callback turns both into no-ops.
 */
package com.syvolor.shares.net.shares;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

final class ResponseHandler extends AsyncHttpResponseHandler {

    final ReportApi.Callback callback;

    ResponseHandler(ReportApi.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        if (this.callback != null) {
            String body = responseBody != null ? new String(responseBody) : "";
            this.callback.onSuccess(body);
        }

    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (this.callback != null) {
            String body = responseBody != null?new String(responseBody):"";
            this.callback.onFailure(error);
        }

    }
}
