/*
 * Updates the current account's game and Facebook identity from the web page and saves it,
 * succeeding or failing the bridge request by the save result. With an argument it reads fields
 * from a JSON string; without one it copies the current Facebook access token.
 */
package com.syvolor.facebookActivity.web.command;

import com.facebook.AccessToken;
import com.syvolor.facebookActivity.web.bridge.BridgeCommand;
import com.syvolor.facebookActivity.web.bridge.BridgeRequest;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;

import org.json.JSONObject;

public class SetAccountCommand extends BridgeCommand {

    final String GAMEUID_KE = "game_uid";
    final String FACEBOOK_UID_KEY = "facebook_uid";

    @Override
    public void invoke(BridgeRequest request) {
        try {
            AccountInfo accountInfo = SyvolorAccountManager.getInstance(request.getContext()).getCurrentAccount();
            if (request.getArgs() != null && request.getArgs().length > 0) {
                // The first argument must be a JSON object string. Each key is optional, and only
                // keys that are present overwrite the account's values.
                String gameUidStr = (String) request.getFirstArg();
                JSONObject gameUidObject = new JSONObject(gameUidStr);
                if (gameUidObject.has(GAMEUID_KE)) {
                    accountInfo.setGameUid(gameUidObject.getString(GAMEUID_KE));
                }
                if (gameUidObject.has(FACEBOOK_UID_KEY)) {
                    accountInfo.setOauthId(gameUidObject.getString(FACEBOOK_UID_KEY));
                }

            } else {
                // This branch has no arguments to read, so the current token supplies the user id,
                // token and expiry; with no token, the resulting exception lands in the catch and
                // fails the request.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                accountInfo.setOauthId(accessToken.getUserId());
                accountInfo.setOauthToken(accessToken.getToken());
                // Converts the expiry from milliseconds to seconds and caps it at
                // Integer.MAX_VALUE, so the cast to int cannot wrap.
                accountInfo.setOauthExpire((int) Math.min(accessToken.getExpires().getTime() / 1000, Integer.MAX_VALUE));
            }

            if (SyvolorAccountManager.getInstance(request.getContext()).saveAccount(request.getContext(), accountInfo)) {
                request.succeed();
            }else{
                request.fail("can't setAccount");
            }
        } catch (Exception e) {
            e.printStackTrace();
            request.fail(e.getMessage());
        }
    }

    @Override
    public Object returnValue(String methodName, Object... methodArgs) {
        return null;
    }

}
