/*
 * Shows a long toast, centred on screen, with text sent from the web page.
 */
package com.syvolor.facebookActivity.web.command;

import com.lanvevex.common.system.ToastUtil;
import com.syvolor.facebookActivity.web.bridge.BridgeCommand;
import com.syvolor.facebookActivity.web.bridge.BridgeRequest;

/**
 * H5可以调用本切面在客户端弹出Toast消息
 */
public class ToastFromWebCommand extends BridgeCommand {

    @Override
    public void invoke(BridgeRequest request) {
        // Only the first argument is used, and it must be a String; with no arguments nothing is
        // shown.
        if (request.getArgs() != null && request.getArgs().length > 0) {
            ToastUtil.showLongAtCenter((String) request.getFirstArg(), request.getContext());
        }
    }

    @Override
    public Object returnValue(String methodName, Object... methodArgs) {
        return null;
    }
}
