package com.syvolor.callback;

/**
 * Listener for a request's start, completion and result text.
 */
public interface ResponseListener {
    public void onStart();

    public void onComplete();

    public void onResult(String result);
}
