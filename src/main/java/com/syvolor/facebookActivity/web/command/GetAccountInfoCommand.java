/*
 * Replies with the current account's login data: the string from toLoginJson is parsed into a
 * JSONObject and sent as the data field of succeed. No login or permission check is made before
 * the account is read.
 */
package com.syvolor.facebookActivity.web.command;

import com.syvolor.facebookActivity.web.bridge.BridgeCommand;
import com.syvolor.facebookActivity.web.bridge.BridgeRequest;
import com.syvolor.paysdk.account.SyvolorAccountManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAccountInfoCommand extends BridgeCommand {
    @Override
    public void invoke(BridgeRequest bridgeRequest) {
        try {
            JSONObject data = new JSONObject(SyvolorAccountManager.getInstance(null).getCurrentAccount().toLoginJson());
            bridgeRequest.succeed(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object returnValue(String functionName, Object... args) {
        return null;
    }

}
