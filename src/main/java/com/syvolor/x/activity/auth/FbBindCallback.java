package com.syvolor.x.activity.auth;

import java.util.List;

import org.apache.http.NameValuePair;

public interface FbBindCallback
{
	void onStart();

	void onCancel5();

	void onError3(Exception exception);

	void onSuccess3(List<NameValuePair> params);

	void onComplete();
}
