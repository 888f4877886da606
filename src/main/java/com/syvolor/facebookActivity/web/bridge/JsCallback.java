/*
 * Delivers a bridge result to the web page by building a javascript: URL that calls the named
 * function and loading it into the dialog's web view. The reply text is first handed to the
 * controller's storeResult. The page then reads it back by calling window.myAndroid.getReslut with
 * the string storeResult returned, plus the optional msg as a second argument.
 */
package com.syvolor.facebookActivity.web.bridge;


import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.syvolor.facebookActivity.FacebookActivityController;
import com.syvolor.facebookActivity.FacebookWebDialog;

public final class JsCallback implements ResultCallback {

    String functionName;
    String msg;

    public JsCallback(String functionName) {
        this.functionName = functionName;
    }

    public JsCallback(String functionName, String msg) {
        this.functionName = functionName;
        this.msg = msg;
    }

    @Override
    public final void onResult(BridgeResult result) {
        LogUtil.d("JavacriptCallback");
        // A null result or a blank function name means no call is made to the page.
        if (result != null && !StringUtil.isBlank(this.functionName)) {
            String s = FacebookActivityController.getInstance(null).storeResult(result.getFirstArg().toString());
            StringBuilder buffer = new StringBuilder("javascript:");
            buffer.append(functionName+"(");
            buffer.append("window.myAndroid.getReslut('");
            buffer.append(s);
            // Example: function "cb" with msg "m" yields
            // javascript:cb(window.myAndroid.getReslut('<s>'),'m'); without msg it ends in '));'.
            if(StringUtil.isBlank(msg)){
                buffer.append("'));");
            }else{
                buffer.append("'),'" + msg + "');");
            }
            LogUtil.d("JavascriptCallback cmd: " + buffer);
            FacebookWebDialog.getInstance().loadUrl(buffer.toString());
        }
    }
}
