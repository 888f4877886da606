/*
 * Sends an invite request to a list of friends through CommandManager's COMMAND_INVITE_FB_FRIENDS
 * command. It first checks actionData and actionExt and joins them into one string, then wraps the
 * caller's result interface in an FBInviteCallbackListener. The invite title, message and friend
 * list go along with it. Each listener event, whether success, failure, token error or cancel, is
 * forwarded to the matching method of the result caller.
 */
package com.syvolor.paysdk.universal.command;

import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.FBInviteCallbackListener;
import com.syvolor.paysdk.universal.BaseUniversalCmd;
import com.syvolor.paysdk.universal.annotation.CommandMethod;
import com.syvolor.paysdk.universal.annotation.ParamName;
import com.syvolor.paysdk.universal.annotation.UniversalCommand;
import com.syvolor.paysdk.universal.inteface.InviteFBFriendCallback;

import org.json.JSONArray;
import org.json.JSONException;

@UniversalCommand(name = "inviteFBFriend")
public class InviteFbFriends extends BaseUniversalCmd<InviteFBFriendCallback> {

    @Override
    protected void handleParams(String cmdJson) {

    }

    @Override
    protected void handleExt(String cmdJson) {

    }

    @CommandMethod
    public void inviteFBFriends(
            @ParamName(name = "friendList") final JSONArray friendList,
            @ParamName(name = "inviteTitle") final String inviteTitle,
            @ParamName(name = "inviteMessage") final String inviteMessage,
            @ParamName(name = "actionData") final String actionData,
            @ParamName(name = "actionExt") final String actionExt) {
        FBInviteCallbackListener cb;
        String n_actionData = actionData;
        // actionData may not contain '|' and may be at most 32 characters. "abc|d" is rejected,
        // and so is a 33-character string, each with a failure message and no request sent. The
        // '|' ban keeps the first '|' in the joined string as the separator.
        if (n_actionData != null) {
            if (n_actionData.contains("|")) {
                getResultCalller().onSendFBInviteRequestFail("actionData can't contain '|'");
                return;
            } else if (n_actionData.length() > 32) {
                getResultCalller().onSendFBInviteRequestFail("actionData can't lenger than 32");
                return;
            }
        }
        // actionExt travels appended to actionData, separated by '|'
        if (actionExt != null) {
            // actionExt is limited to 200 characters. Within that, actionData "lvl5" and actionExt
            // "bonus" join to "lvl5|bonus".
            if (actionExt.length() > 200) {
                getResultCalller().onSendFBInviteRequestFail("actionExt can't lenger than 200");
                return;
            } else {
                // With no actionData, the joined value begins with the separator, so actionExt
                // "bonus" alone becomes "|bonus".
                if (n_actionData == null) {
                    n_actionData = "";
                }
                n_actionData += "|" + actionExt;
            }
        }
        try {
            InvokeParam invokeParam = InvokeParam.Create().
                    setContext(getContext());
            cb = new FBInviteCallbackListener() {
                @Override
                public void onSendFBInviteRequestSuccess(String result) {
                    try {
                        // The success result is parsed as a JSON array. If parsing fails, the call
                        // is reported as a failure instead.
                        getResultCalller().onSendFBInviteRequestSuccess(new JSONArray(result));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getResultCalller().onSendFBInviteRequestFail(e.toString());
                    }
                }

                @Override
                public void onSendFBInviteRequestFail(Exception e) {
                    getResultCalller().onSendFBInviteRequestFail(e.toString());
                }

                @Override
                public void onTokenError(String msg) {
                    getResultCalller().onTokenError(msg);
                }

                @Override
                public void onCancel() {
                    getResultCalller().onCancel();
                }
            };
            // The five-argument setParams is used only when actionData or actionExt was given;
            // otherwise the shorter form passes no action data.
            if (n_actionData != null) {
                invokeParam.setParams(friendList.toString(), inviteTitle, inviteMessage, cb, n_actionData);
            } else {
                invokeParam.setParams(friendList.toString(), inviteTitle, inviteMessage, cb);
            }
            // Any exception while building or dispatching, including from friendList.toString()
            // when friendList is null, reaches the catch below and is reported as
            // onSendFBInviteRequestFail.
            CommandManager.getInstance().invoke(CommandManager.COMMAND_INVITE_FB_FRIENDS, invokeParam);
        } catch (Exception e) {
            getResultCalller().onSendFBInviteRequestFail(e.toString());
        }
    }
}
