/*
 * Passes a string reply back for a call received in GameWebViewClient.onJavaScriptCall.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

public interface JavaScriptResult extends IPublic {

    void onJsResult(String data);


}
