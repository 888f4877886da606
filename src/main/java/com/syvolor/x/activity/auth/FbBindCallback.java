/*
 * Callback interface with start, cancel, error and completion hooks, plus a success hook that
 * receives a list of name-value parameters.
 */
package com.syvolor.x.activity.auth;

import java.util.List;

import org.apache.http.NameValuePair;

public interface FbBindCallback
{
	void onStart();

	void onCancel();

	void onError(Exception exception);

	void onSuccess(List<NameValuePair> params);

	void onComplete();
}
