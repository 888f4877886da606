/*
 * Sets the controller's force-login flag from the web page's first argument.
 */
package com.syvolor.facebookActivity.web.command;

import com.syvolor.facebookActivity.FacebookActivityController;
import com.syvolor.facebookActivity.web.bridge.BridgeCommand;
import com.syvolor.facebookActivity.web.bridge.BridgeRequest;

/**
 * H5调用本接口设置登录模式。
 *<p>
 * 该切面通过FacebookActivityController.setForceLogin来设置登录模式。
 *
 */
public class SetMockCommand extends BridgeCommand {

    @Override
    public void invoke(BridgeRequest request) {
        // parseBoolean yields true only for the text "true", in any case; null or any other text
        // gives false.
        Boolean loginMode = Boolean.parseBoolean((String) request.getFirstArg());
        FacebookActivityController.getInstance(request.getContext()).setForceLogin(loginMode);
    }

    @Override
    public Object returnValue(String methodName, Object... methodArgs) {
        return null;
    }
}
