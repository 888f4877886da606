/*
 * Parses the first request argument as a JSON object and reads its optional cpGiftId and message
 * fields. It forwards them to the SDK's gift notifier, then replies with succeed. Missing fields
 * are passed on as empty strings.
 */
package com.syvolor.facebookActivity.web.command;

import com.lanvevex.common.util.LogUtil;
import com.syvolor.facebookActivity.web.bridge.BridgeCommand;
import com.syvolor.facebookActivity.web.bridge.BridgeRequest;
import com.syvolor.paysdk.callback.SdkCallbackManager;

import org.json.JSONObject;

public class ConsumeGiftCommand extends BridgeCommand {
    final String CP_GIFT_KEY = "cpGiftId";
    final String MSG_KEY = "message";


    @Override
    public void invoke(BridgeRequest bridgeRequest) {
        try {
            String gifID = "";
            String msg = "";
            // A missing, non-string or malformed first argument throws here, and the catch answers
            // with fail and the exception message.
            JSONObject json = new JSONObject((String) bridgeRequest.getFirstArg());
            if (json.has(CP_GIFT_KEY)) {
                gifID = json.getString(CP_GIFT_KEY);
            }
            if (json.has(MSG_KEY)) {
                msg = json.getString(MSG_KEY);
            }
            LogUtil.d("GiftID:"+gifID+" msg:"+msg);
            SdkCallbackManager.notifyGift(gifID, msg);
            bridgeRequest.succeed();
        } catch (Exception e) {
            e.printStackTrace();
            bridgeRequest.fail(e.getMessage());
        }
    }

    @Override
    public Object returnValue(String functionName, Object... args) {
        return null;
    }
}
