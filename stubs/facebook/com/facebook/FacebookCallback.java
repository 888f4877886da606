// Stand-in for the Facebook Android SDK (outside sign-in service) used by this SDK's code.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
