/*
 * Hands the whole request to FacebookActivityController.logout, which settles it; no arguments are
 * read here.
 */
package com.syvolor.facebookActivity.web.command;

import com.syvolor.facebookActivity.FacebookActivityController;
import com.syvolor.facebookActivity.web.bridge.BridgeCommand;
import com.syvolor.facebookActivity.web.bridge.BridgeRequest;

public class LogoutFacebookCommand extends BridgeCommand {

    final String FB_PKN = "com.facebook.katana";

    @Override
    public void invoke(final BridgeRequest request) {


        FacebookActivityController.logout(request);
    }

    @Override
    public Object returnValue(String methodName, Object... methodArgs) {
        return null;
    }
}
