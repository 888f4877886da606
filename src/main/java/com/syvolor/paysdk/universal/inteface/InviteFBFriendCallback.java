/*
 * Result contract for sending Facebook friend invites: success returns the friend list as a
 * JSONArray, and failure passes the exception as a String.
 */
package com.syvolor.paysdk.universal.inteface;

import com.lanvevex.common.IPublic;
import com.syvolor.paysdk.universal.annotation.CommandMeta;
import com.syvolor.paysdk.universal.annotation.ParamDefault;

import org.json.JSONArray;

public interface InviteFBFriendCallback extends IPublic {
        @CommandMeta(name = "failed", label = "1")
        void onSendFBInviteRequestFail(@ParamDefault(value = "exception") String exception);

        @CommandMeta(name = "succeed", label = "0")
        void onSendFBInviteRequestSuccess(@ParamDefault(value = "friendList") JSONArray jArray);

        /**
         * Cancel and token error share label "1" with failure; the token error carries the
         * nickname.
         */
        @CommandMeta(name = "cancel", label = "1")
        void onCancel();

        @CommandMeta(name = "tokenError", label = "1")
        void onTokenError(@ParamDefault(value = "nickName") String nickName);
    }
