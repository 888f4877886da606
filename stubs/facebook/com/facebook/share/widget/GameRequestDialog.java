// Stand-in for the Facebook Android SDK (outside sign-in service) used by this SDK's code.
// Shows nothing: with no account signed in on the device the request is cancelled; otherwise it
// is sent to the content's recipients (each can read it from /me/apprequests) and succeeds with a
// request id hashed from the sender and the content.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public final class GameRequestDialog {

    private static final int REQUEST_CODE = 2;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback);
    }

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, GameRequestContent content) {
        AccessToken account = AccessToken.getSignedInAccount();
        if (account == null) {
            CallbackManager.deliver(REQUEST_CODE, null);
            return;
        }
        String sent = account.getUserId() + "|" + content.getTitle() + "|" + content.getMessage() + "|"
                + content.getRecipients() + "|" + content.getData();
        String requestId = String.valueOf(sent.hashCode() & 0xffffffffL);
        for (String recipient : content.getRecipients())
            GraphRequest.addAppRequest(requestId + "_" + recipient, account.getUserId(), recipient, content.getMessage(), content.getData());
        CallbackManager.deliver(REQUEST_CODE, new Result(requestId, content.getRecipients()));
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        private Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
