package com.syvolor.paysdk.command;

import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.EventWebViewListener;
import com.syvolor.activity.webview.WebViewDialog;
import com.syvolor.activity.webview.callback.WebViewEventDispatcher;

/**
 * Shows a game event page in the event web view dialog. Expects params [0] the page URL and,
 * optionally, [1] an EventWebViewListener told when the dialog closes.
 */
public class ShowGameActivityWebviewCmd extends IComandImpl {

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        Object[] params = param.getParams();
        return params != null && params.length >= 1 && params[0] instanceof String
                && (params.length < 2 || params[1] == null || params[1] instanceof EventWebViewListener);
    }

    @Override
    public void doInvoke(final InvokeParam param) {
        // The dialog is built on the main thread.
        if (!ThreadUtil2.isMainThread()) {
            ThreadUtil2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    doInvoke(param);
                }
            });
            return;
        }
        String url = (String) param.getParam(0);
        EventWebViewListener listener = param.getParams().length > 1 ? (EventWebViewListener) param.getParam(1) : null;
        WebViewDialog.getInstance(param.getContext()).showWithUrl(url, new WebViewEventDispatcher(listener));
    }

    @Override
    public Object returnValue(String method, Object... params) {
        return null;
    }
}
