/*
 * Listener for a request's lifecycle, where onResult delivers the response as a list of name-value
 * pairs.
 */
package com.syvolor.activity.callback;

import java.util.List;

import org.apache.http.NameValuePair;

public interface RequestCallback {

	void onStart();

	void onFinish();

	void onCancel();

	void onError(Exception e);

	void onResult(List<NameValuePair> result);

}
