/*
 * Receives the result of a JavaScript call as a single jsonMap string.
 */
package com.syvolor.paysdk.interfaces;

import com.syvolor.common.IPublic;

public interface JavaScriptResult extends IPublic {

    void onJsResult(String jsonMap);
}
