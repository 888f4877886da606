/*
 * Stores the web page's back-key callback name on the controller, clearing it when the request has
 * no arguments.
 */
package com.syvolor.facebookActivity.web.command;

import com.syvolor.facebookActivity.FacebookActivityController;
import com.syvolor.facebookActivity.web.bridge.BridgeCommand;
import com.syvolor.facebookActivity.web.bridge.BridgeRequest;

public class SetKeyBackCallBackCommand extends BridgeCommand {

    @Override
    public void invoke(BridgeRequest request) {
        // A null argument array clears the callback; otherwise the first argument is cast to
        // String and stored.
        if (request.getArgs() == null) {
            FacebookActivityController.getInstance(request.getContext()).setJsCallback(null);
        }else{
            FacebookActivityController.getInstance(request.getContext()).setJsCallback((String) request.getFirstArg());
        }
    }

    @Override
    public Object returnValue(String methodName, Object... methodArgs) {
        return null;
    }
}
