/*
 * Callback contract for a load: a start notice, a completion notice and the result text.
 */
package com.syvolor.callback;

public interface ResponseListener {
    public void onLoadStart();

    public void onComplete();

    public void onResult(String result);
}
