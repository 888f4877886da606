/*
 * Opens the game request dialog for chosen friends and replies with the recipients. doInternal
 * parses the first argument as JSON with a required "friends" array of ids and optional "title"
 * and "message" fields. It registers a result callback on the shared callback manager, builds the
 * request content and shows the dialog on the request's Activity. The reply comes later from that
 * callback: recipients as {"list": [...]} on success, code 102 on cancel and fail on error. Parse
 * errors, a non-Activity context or a dialog that cannot be shown fail at once.
 */
package com.syvolor.facebookActivity.web.command;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.facebookActivity.web.PermissionCommand;
import com.syvolor.facebookActivity.web.bridge.BridgeRequest;
import com.syvolor.paysdk.callback.FacebookLoginManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendsCommand extends PermissionCommand {

    String TITLE_KEY = "title";
    String MESSAGE_KEY = "message";

    @Override
    public void doInternal(final BridgeRequest request) {
        try {
            String gameTitle = "";
            String gameMessage = "";
            JSONObject re = new JSONObject((String) request.getFirstArg());
            List<String> inviteIds = new ArrayList<>();
            // getJSONArray throws when "friends" is missing, so the request fails through the
            // outer catch.
            JSONArray friends = re.getJSONArray("friends");
            for (int i = 0, length = friends.length(); i < length; i++) {
                inviteIds.add(friends.getString(i));
            }
            if (re.has(TITLE_KEY)) {
                gameTitle = re.getString(TITLE_KEY);
            }
            if (re.has(MESSAGE_KEY)) {
                gameMessage = re.getString(MESSAGE_KEY);
            }
            // The dialog needs an Activity; any other Context, or null (instanceof is false for
            // null), fails with "context error".
            if (!(request.getContext() instanceof Activity)) {
                request.fail("context error");
            } else {
                // This instance is used to register the result callback with the shared callback
                // manager; the dialog itself is opened by the static show call below.
                GameRequestDialog gameRequestDialog = new GameRequestDialog((Activity) request.getContext());
                gameRequestDialog.registerCallback(FacebookLoginManager.getCallbackManager(), new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onCancel() {
                        LogUtil.d("Canceled");
                        request.cancel();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        LogUtil.d(String.format("Error: %s", error.toString()));
                        request.fail(error.toString());
                    }

                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        LogUtil.d("Success!");
                        LogUtil.d("Request id: " + result.getRequestId());
                        try {
                            // The chosen recipient ids from the result become the "list" array of
                            // the reply.
                            JSONArray invaiteIds = new JSONArray(result.getRequestRecipients());
                            JSONObject data = new JSONObject();
                            data.put("list", invaiteIds);
                            request.succeed(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            request.fail(e.getMessage());
                        }
                    }
                });
                // A missing title or message is sent as an empty string.
                GameRequestContent content = new GameRequestContent.Builder()
                        .setTitle(gameTitle)
                        .setMessage(gameMessage)
                        .setRecipients(inviteIds)
                        .build();
                // When canShow is false, the request fails with "can not Show" and the registered
                // callback receives nothing.
                if (GameRequestDialog.canShow()) {
                    GameRequestDialog.show((Activity) request.getContext(), content);
                } else {
                    LogUtil.e("can not Show");
                    request.fail("can not Show");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            request.fail(e.getMessage());
        }
    }



}
