/*
 * Debug command that opens a URL in the shared WebViewDialog and reports back to the caller when
 * the dialog closes, including whether the user closed it.
 */
package com.syvolor.paysdk.universal.command.testCommand;

import com.lanvevex.common.util.LogUtil;
import com.syvolor.activity.webview.WebViewDialog;
import com.syvolor.activity.webview.callback.WebViewEventDispatcher;
import com.syvolor.debugInfo.DebugInfoActivity;
import com.syvolor.paysdk.universal.BaseUniversalCmd;
import com.syvolor.paysdk.universal.annotation.CommandMethod;
import com.syvolor.paysdk.universal.annotation.ParamName;
import com.syvolor.paysdk.universal.annotation.UniversalCommand;
import com.syvolor.paysdk.universal.command.testCommand.testInterface.TestEventWebviewInterface;

@UniversalCommand(name = "testEventWebview")
public class TestEventWebviewCmd extends BaseUniversalCmd<TestEventWebviewInterface> {
    @Override
    protected void handleParams(String arg) {}

    @Override
    protected void handleExt(String ext) {}

    @CommandMethod
    public void showWebview(@ParamName(name = "url")String url){
        // Hides the debug info screen before the dialog opens.
        DebugInfoActivity.hide();
        // The URL is passed on unchecked. Only the close event is overridden, so onClose is the
        // only result this command sends.
        WebViewDialog.getInstance(getContext()).showWithUrl(url, new WebViewEventDispatcher(){
            @Override
            public void notifyClosed(boolean isCloseByUser) {
                // super runs first, so the base dispatcher's close handling still happens; then
                // the close reason is logged and handed to the caller.
                super.notifyClosed(isCloseByUser);
                LogUtil.d("eventWebviewCloseByUser:"+isCloseByUser);
                getResultCalller().onClose(isCloseByUser);
            }
        });
    }
}
