/*
 * Shares a URL to Facebook through the SDK's share dialog for the app user, and reports every
 * outcome through the ShareFBLinkInterface result caller. shareFBLink first rejects a null context
 * or a blank URL. It then asks FbInviteChecker whether the game uid is bound. Only a bound uid
 * whose current Facebook access token matches and has not expired reaches the dialog. The dialog's
 * callback is registered on the shared callback manager from FacebookLoginManager, so dialog
 * results are routed through that manager.
 */
package com.syvolor.paysdk.universal.command;

import android.app.Activity;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.lanvevex.common.util.StringUtil;
import com.syvolor.paysdk.callback.FacebookLoginManager;
import com.syvolor.paysdk.universal.BaseUniversalCmd;
import com.syvolor.paysdk.universal.annotation.CommandMethod;
import com.syvolor.paysdk.universal.annotation.ParamName;
import com.syvolor.paysdk.universal.annotation.UniversalCommand;
import com.syvolor.paysdk.universal.inteface.ShareFBLinkInterface;
import com.syvolor.x.activity.auth.FbInviteChecker;

/**
 * Allows the app user to share link to FB
 */

@UniversalCommand(name = "shareFBLink")
public class ShareFBLinkCmd extends BaseUniversalCmd<ShareFBLinkInterface> {
    @Override
    protected void handleParams(String paramString) {

    }

    @Override
    protected void handleExt(String arg) {
    }

    /**
     * shareFBLink
     *
     * @param url 分享連結網址
     *
     * @category Share
     *
     * @return [{@link ShareFBLinkInterface#onUnbind},{@link ShareFBLinkInterface#onShareSuccess},{@link ShareFBLinkInterface#onShareFail},
     * {@link ShareFBLinkInterface#onCancel},{@link ShareFBLinkInterface#onTokenError} ]
     *
     */
    @CommandMethod
    public void shareFBLink(@ParamName(name = "url") final String url) {
        // This check comes before the binding lookup because both that lookup and the later
        // Activity cast need a context. Each early exit reports through onShareFail, using the
        // same text for the exception and the message.
        if (getContext() == null) {
            getResultCalller().onShareFail(new Exception("context null"), "context null");
            return;
        }

        // StringUtil.isBlank decides what counts as blank, so a null or empty URL fails before the
        // binding check starts.
        if (StringUtil.isBlank(url)) {
            getResultCalller().onShareFail(new Exception("url null"), "url null");
            return;
        }



        // shareFBLink does nothing after this call, so every later result comes from the listener
        // below.
        FbInviteChecker.checkGameUidBinding(getContext(), new FbInviteChecker.BindResultListener() {
            @Override
            public void onError(Exception e) {
                getResultCalller().onShareFail(e, e.getMessage());
            }

            @Override
            public void onBound(boolean isBinding, String nickName, String uid) {
                // An unbound uid ends here with onUnbind; the token check and the dialog run only
                // on the bound branch.
                if (!isBinding) {
                    getResultCalller().onUnbind();
                } else {
                    try {
                        // The order matters: a stale or different Facebook login gives
                        // onTokenError, with the nickname from the binding result, before the
                        // dialog's availability is checked.
                        if(!isTokenValueAble(uid)){
                            getResultCalller().onTokenError(nickName);
                            return;
                        }
                        if(!ShareDialog.canShow(ShareLinkContent.class)){
                            getResultCalller().onShareFail(new Exception("can not show ShareDialog"),"can not show ShareDialog");
                            return;
                        }
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(url))
                                .build();
                        // getContext() must be an Activity here; any other context throws
                        // ClassCastException, which the catch below turns into onShareFail.
                        ShareDialog dialog = new ShareDialog((Activity) getContext());
                        // The callback is registered before show, so it is in place when the
                        // dialog reports back. onSuccess casts the untyped result to Sharer.Result
                        // to read the post id.
                        dialog.registerCallback(FacebookLoginManager.getCallbackManager(), new FacebookCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                Sharer.Result result = (Sharer.Result)o;
                                getResultCalller().onShareSuccess(result.getPostId());
                            }

                            @Override
                            public void onCancel() {
                                getResultCalller().onCancel();
                            }

                            @Override
                            public void onError(FacebookException e) {
                                getResultCalller().onShareFail(e,e.getMessage());
                            }
                        });
                        dialog.show(content);
                    }
                    catch (Exception e){
                        // Catches anything thrown while building the content or creating or
                        // showing the dialog, such as a cast failure, and reports it with the
                        // exception's own message, which may be null.
                        getResultCalller().onShareFail(e, e.getMessage());
                    }
                }
            }
        });



    }



    /**
     * 檢查遊戲內登入的FB帳號與uid是否一致
     *
     * @return 一致表示登入有效
     */


    private boolean isTokenValueAble(String uid) {
        // Returns true only when all three hold: a current token exists, its user id equals the
        // bound uid, and it is not expired. A null uid never matches, because equals with a null
        // argument returns false.
        if (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getUserId().equals(uid)
                && !AccessToken.getCurrentAccessToken().isExpired()) {

            return true;
        } else {

            return false;
        }

    }

}
