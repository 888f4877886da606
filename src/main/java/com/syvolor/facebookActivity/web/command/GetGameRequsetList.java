/*
 * Returns all pending app requests of the user by paging /me/apprequests through
 * GraphRequestHelper after PermissionCommand's token check; the reply is {"list": [...]}.
 */
package com.syvolor.facebookActivity.web.command;

import com.syvolor.facebookActivity.web.GraphRequestHelper;
import com.syvolor.facebookActivity.web.PermissionCommand;
import com.syvolor.facebookActivity.web.bridge.BridgeRequest;

/**
 * get request from facebook
 */
public class GetGameRequsetList extends PermissionCommand {
    public static final String GRAP_PATH = "/me/apprequests";

    @Override
    public void doInternal(final BridgeRequest request) {
        GraphRequestHelper.fetchPage(request, null, GRAP_PATH,null);
    }
}
