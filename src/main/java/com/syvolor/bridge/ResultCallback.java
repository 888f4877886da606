/*
 * Callback pair that receives either a string result or an exception.
 */
package com.syvolor.bridge;

/**
 * @title: ResultCallback
 **/
public interface ResultCallback {
    void onSuccess(String data);
    void onError(Exception e);
}
