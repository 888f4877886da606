/*
 * Result contract for ShareFBLinkCmd, with one event for each outcome of a link share: unbound
 * account, token error, success, failure and cancel.
 */
package com.syvolor.paysdk.universal.inteface;

import com.lanvevex.common.IPublic;
import com.syvolor.paysdk.universal.annotation.CommandMeta;
import com.syvolor.paysdk.universal.annotation.ParamDefault;
import com.syvolor.paysdk.universal.annotation.Optional;
import com.syvolor.paysdk.universal.annotation.Sensitive;

/**
 * ShareFBLinkCmd calls onUnbind when the uid is not bound, and onTokenError when the current token
 * is missing, belongs to another user or has expired. It calls onShareFail for a missing context,
 * a blank URL, binding errors, an unavailable dialog and caught exceptions; each event has its own
 * label.
 */
public interface ShareFBLinkInterface extends IPublic {
    /**
     * 用登入流程推出是否有登入、且登入跟遊戲內登入的帳號一致
     */
    @CommandMeta(name = "notFBAccount", group = "This is not facebook account.", label = "72")
    void onUnbind();

    /**
     * 分享操作成功
     * @param postId 上傳才返回    //Facebook Post id of published story
     */
    @CommandMeta(name = "succeed", group = "succeed", label = "0")
    public void onShareSuccess(@ParamDefault(value = "postId")String postId);

    /**
     * 分享失敗
     * @param error 錯誤
     */
    @CommandMeta(name = "failed", label = "10")
    public void onShareFail(@Sensitive Exception error, @Optional String msg);

    /**
     * 取消分享
     */
    @CommandMeta(name = "cancel", group = "cancel", label = "91")
    public void onCancel();

    /**
     * FB登入token失效
     */
    @CommandMeta(name = "tokenError", group = "This facebookAccount is expired.", label = "76")
    public void onTokenError(@ParamDefault(value = "nickName") String nickName);
}
