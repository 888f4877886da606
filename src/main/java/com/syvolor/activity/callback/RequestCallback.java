package com.syvolor.activity.callback;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Request lifecycle callbacks. onResult delivers the response as name-value pairs.
 */
public interface RequestCallback {

	void onStart();

	void onFinish();

	void onCancel3();

	void onError2(Exception e);

	void onResult(List<NameValuePair> result);

}
