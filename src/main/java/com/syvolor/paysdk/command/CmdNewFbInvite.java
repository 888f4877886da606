/*
 * Checks the current game account's Facebook binding and, when the logged-in Facebook user matches
 * it, opens a game-request invite dialog. doInvoke reads the Facebook uid and nickname bound to
 * the current game uid. With no bound uid it starts a login to bind one. A missing, empty or
 * expired token, or one without a user id, starts a fresh login instead. When the token's user
 * equals the bound uid, invitable friends are fetched and shown as recipients. Both login
 * callbacks end in BindFaceBookCallBack, which on code 0 invokes the command registered under
 * COMMAND_FB_INVITE_V2 and otherwise shows the message as a toast.
 */
package com.syvolor.paysdk.command;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.internal.Utility;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.FacebookLoginManager;
import com.syvolor.paysdk.register.FacebookBindTask;
import com.syvolor.paysdk.register.LoginCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmdNewFbInvite extends IComandImpl {
    /**
     * Static, so it is shared by every instance and replaced on each doInvoke; the async callbacks
     * below read it when they fire, so a newer invocation changes which context they use.
     */
    static Context mContext = null;

    @Override
    public void doInvoke(InvokeParam param) {
        // This catch covers only the synchronous checks; exceptions thrown later inside the async
        // Graph or login callbacks run on other call stacks and are not caught here.
        try {
            LogUtil.d("dj-CmdNewFbInvite");
            mContext = param.getContext();
            final SyvolorAccountManager accountManager = SyvolorAccountManager.getInstance(mContext);
            // The bound uid and nickname are both keyed by the current game uid, so switching game
            // accounts switches which Facebook account is expected.
            String GameUid = accountManager.getCurrentGameUid(mContext);
            String buid = accountManager.getGameUidBindFbUid(mContext, GameUid);
            String btitle = accountManager.getGameUidBindFbNickName(mContext, GameUid);

            // An empty or null bound uid means no Facebook account is linked to this game uid yet,
            // so binding comes before any invite.
            if(TextUtils.isEmpty(buid)){//绑定
                bindFb(mContext);
            }else{//登录查看是否是同一个uid
                // Each of the following failing checks (no token, empty token string, expired
                // token, no user id) leads to the same re-login path.
                final AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if(accessToken == null) {
                    FacebookLoginAndGoOn(mContext);
                }else{//已经登录
                    if( TextUtils.isEmpty(accessToken.getToken()) ){//为空不一致
                        FacebookLoginAndGoOn(mContext);
                    }else{
                        if( accessToken.isExpired() ){
                            FacebookLoginAndGoOn(mContext);
                        }else{
                            String suid = accessToken.getUserId();
                            if(TextUtils.isEmpty(suid) ){//为空不一致
                                FacebookLoginAndGoOn(mContext);
                            }else{
                                // On a mismatch only a toast naming the bound nickname is shown;
                                // no login is started and the flow stops here.
                                if( !suid.equals(buid) ){
                                    Toast.makeText(mContext,"请用:"+btitle+"-fb帐号登录",Toast.LENGTH_LONG).show();
                                }else{//二者一致

                                    // The request carries no extra parameters, and only the data
                                    // array of this single response is read; no further pages are
                                    // fetched.
                                    Bundle parameters = new Bundle();

                                    // The ids of the friends in the response become the request's
                                    // recipients. With none, the dialog opens without recipients
                                    // and the player picks them.
                                    new GraphRequest(
                                            //传递 token 是为了权限校验
                                            AccessToken.getCurrentAccessToken(),
                                            "/me/invitable_friends",//me表示自己
                                            parameters,
                                            HttpMethod.GET,
                                            new GraphRequest.Callback() {
                                                // The list is filled in this callback and then
                                                // captured by the main-thread runnable, so the
                                                // dialog only sees ids parsed before it is posted.
                                                @Override
                                                public void onCompleted(GraphResponse response) {
                                                    LogUtil.d("user_friends: " + response);
                                                    final List<String> objectList = new ArrayList<>();
                                                    // Any failure here (a null JSON object, no "data"
                                                    // array, an entry without "id") is swallowed; ids
                                                    // added before the failure are kept, e.g. if the
                                                    // third entry lacks "id" the list holds only the
                                                    // first two.
                                                    try {
                                                        JSONObject object=response.getJSONObject();
                                                        JSONArray data = object.getJSONArray("data");
                                                        for (int i = 0; i < data.length(); i++) {
                                                            objectList.add(data.getJSONObject(i).getString("id"));
                                                        }
                                                    } catch (Exception ex) {
                                                    }
                                                    // Dialog creation and display are posted to the main
                                                    // thread because this response callback is not
                                                    // guaranteed to run on it.
                                                    ThreadUtil2.runOnMainThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The cast relies on isParamCorrect having accepted
                                                            // only an Activity context.
                                                            GameRequestDialog requestDialog = new GameRequestDialog((Activity) mContext);
                                                            // Dialog results are delivered through the
                                                            // CallbackManager held by FacebookLoginManager.
                                                            requestDialog.registerCallback(FacebookLoginManager.getCallbackManager(),
                                                                    new FacebookCallback<GameRequestDialog.Result>() {
                                                                        @Override
                                                                        public void onSuccess(GameRequestDialog.Result result) {
                                                                            LogUtil.d("Success!");
                                                                            LogUtil.d("Request id: " + result.getRequestId());
                                                                            try {
                                                                                JSONArray jsonArray = new JSONArray(result.getRequestRecipients());
                                                                                JSONObject optjson = new JSONObject();
                                                                                optjson.put("list",jsonArray);
                                                                                LogUtil.e("invSucce:"+result.toString());
                                                                                LogUtil.e("invSucce:"+result.getRequestRecipients().toString());
                                                                            } catch (JSONException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onCancel() {
                                                                            LogUtil.d("Canceled");
                                                                        }

                                                                        @Override
                                                                        public void onError(FacebookException error) {
                                                                            LogUtil.d(String.format("Error: %s", error.toString()));
                                                                        }
                                                                    }
                                                            );

                                                            // Title and message are the fixed strings shown;
                                                            // recipients may be empty when the friends request
                                                            // returned none or failed to parse.
                                                            GameRequestContent content =
                                                                    new GameRequestContent.Builder()
                                                                            .setTitle("title")
                                                                            .setMessage("msg")
                                                                            .setRecipients(objectList)
                                                                            .build();
                                                            // 显示 Game Request Dialog
                                                            if (GameRequestDialog.canShow()) {
                                                                GameRequestDialog.show((Activity) mContext, content);
                                                            } else {
                                                                LogUtil.e("can not Show");
                                                            }
                                                        }
                                                    });
                                                }
                                            }).executeAsync();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Errors are only logged; the caller gets no result, since returnValue always returns
            // null.
            LogUtil.e("ActivityOnCreate-e:" + ex.toString());
        }
    }

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        // Only an Activity context passes, which the casts in bindFb, FacebookLoginAndGoOn and the
        // dialog code depend on.
        return param.getContext() instanceof Activity;
    }

    /**
     * Logs out first so the login starts without the previous Facebook session; this only happens
     * when the current account's login type is 1, and for any other value no login or message
     * follows.
     */
    private void bindFb(Context context) {
        int loginType = SyvolorAccountManager.getInstance(context).getCurrentAccount().getLoginType();
        if (loginType == 1) {
            FacebookLoginManager.logout();
            FacebookLoginManager.login((Activity) context, bindFbCallback);
        }
    }

    /**
     * Same logout-then-login order as bindFb, but without the login-type check; the result goes to
     * fbLoginAndGoon, which on success sends code 0 and so re-runs the invite command.
     */
    private void FacebookLoginAndGoOn(Context context){
        FacebookLoginManager.logout();
        FacebookLoginManager.login((Activity) context, fbLoginAndGoon);
    }

    @Override
    public Object returnValue(String command, Object... params) {
        return null;
    }

    /**
     * On login, fetches the user's /me data with the new token, then runs FacebookBindTask to link
     * that uid to the account; on bind success it stores the uid and nickname for the current game
     * uid before sending code 0. Each failure step sends its own non-zero code, which
     * BindFaceBookCallBack shows as a toast.
     */
    private FacebookCallback bindFbCallback = new FacebookCallback() {
        @Override
        public void onSuccess(Object o) {
            LogUtil.d("bfb-onSuccess");
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null) {
                // Without a token the cached profile is cleared so no stale Facebook identity
                // remains.
                Profile.setCurrentProfile(null);
                BindFaceBookCallBack(96, "accessToken is null");
            } else {
                final AccessToken finalAccessToken = accessToken;
                Utility.getGraphMeRequestWithCacheAsync(accessToken.getToken(), new Utility.GraphMeRequestWithCacheCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        final String fuid = jsonObject.optString("id");
                        final JSONObject finalJsonObject = jsonObject;
                        // Expiry in epoch seconds, capped so it fits an int: e.g. getTime() of
                        // 5,000,000,000,000 ms gives 5,000,000,000 s, which exceeds
                        // Integer.MAX_VALUE and becomes 2,147,483,647.
                        final int expiredTime = (int)Math.min(finalAccessToken.getExpires().getTime()/1000, Integer.MAX_VALUE);
                        final String fnickName = jsonObject.optString("name");
                        // A blank token or uid returns without calling BindFaceBookCallBack, so
                        // the user sees no message at all.
                        if( StringUtil.isBlank(finalAccessToken.getToken()) ||  StringUtil.isBlank(fuid)   ){
                            return;
                        }
                        // The bind task gets the static mContext, not the context passed to
                        // bindFb.
                        FacebookBindTask task = new FacebookBindTask(mContext, fuid, finalAccessToken.getToken(),fnickName,expiredTime, new LoginCallback() {
                            @Override
                            public void onLoginForbidden(final String message) {
                                ThreadUtil2.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                            @Override
                            public void onLoginSuccess(AccountInfo accountInfo) {
                                // If building the profile or saving the binding throws, the inner
                                // catch hides it and code 0 is still sent; an exception outside
                                // that inner block is logged and also ends in code 0.
                                try {
                                    String fbname = finalJsonObject.optString("name");
                                    try {
                                        String link = finalJsonObject.optString("link");
                                        Profile profile = new Profile(
                                                fuid,
                                                finalJsonObject.optString("first_name"),
                                                finalJsonObject.optString("middle_name"),
                                                finalJsonObject.optString("last_name"),
                                                finalJsonObject.optString("name"),
                                                link != null ? Uri.parse(link) : null
                                        );
                                        Profile.setCurrentProfile(profile);
                                        String gameUid = SyvolorAccountManager.getInstance(mContext).getCurrentGameUid(mContext);

                                        // Both values are saved under the game uid read at this
                                        // moment, which is the key doInvoke reads them back with
                                        // on the next run.
                                        SyvolorAccountManager.setGameUidBindFbNickName(mContext,gameUid,fbname);
                                        SyvolorAccountManager.setGameUidBindFbUid(mContext,gameUid,fuid);
                                    } catch (Exception e) {
                                    }
                                    if(!TextUtils.isEmpty(fbname)){
                                        BindFaceBookCallBack(0, fbname);
                                    }else{
                                        BindFaceBookCallBack(0, "success");
                                    }
                                } catch (Exception e) {
                                    LogUtil.d("e:"+e.toString());
                                    BindFaceBookCallBack(0, "success");
                                }
                            }

                            @Override
                            public void onLoginFailed(int errCode, String errInfo) {
                                // The task's error code and text are passed through unchanged.
                                BindFaceBookCallBack(errCode, errInfo);
                            }

                            @Override
                            public void onLoginFailed(int errCode, int httpCode, String httpMsg) {
                                // The HTTP status and message are joined with a dash, e.g. 500 and
                                // "Server Error" give "500-Server Error".
                                BindFaceBookCallBack(errCode, httpCode + "-" + httpMsg);
                            }
                        });
                        task.bind();
                    }

                    @Override
                    public void onFailure(FacebookException error) {
                        // Failure of the /me request after a successful login ends with code 97
                        // and the exception text as the toast.
                        BindFaceBookCallBack(97, error.toString());
                    }
                });
            }
        }

        @Override
        public void onCancel() {
            LogUtil.d("bfb-onCancel");
            BindFaceBookCallBack(98, "user cancel");
        }

        @Override
        public void onError(FacebookException error) {
            LogUtil.d("bfb-onError" + error.toString());
            BindFaceBookCallBack(99, error.toString());
        }
    };

    /**
     * Used after re-login: sets the current Profile from the /me data and sends code 0 without
     * binding anything, so the re-run invite command checks the new token's user against the
     * stored binding again.
     */
    private FacebookCallback fbLoginAndGoon = new FacebookCallback() {
        @Override
        public void onSuccess(Object o) {
            LogUtil.d("bfb-onSuccess");
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null) {
                Profile.setCurrentProfile(null);
                BindFaceBookCallBack(96, "accessToken is null");
            } else {
                Utility.getGraphMeRequestWithCacheAsync(accessToken.getToken(), new Utility.GraphMeRequestWithCacheCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // Profile fields come straight from the /me response; missing fields
                        // become empty strings via optString.
                        String link = jsonObject.optString("link");
                        Profile profile = new Profile(
                                jsonObject.optString("id"),
                                jsonObject.optString("first_name"),
                                jsonObject.optString("middle_name"),
                                jsonObject.optString("last_name"),
                                jsonObject.optString("name"),
                                link != null ? Uri.parse(link) : null
                        );
                        Profile.setCurrentProfile(profile);
                        BindFaceBookCallBack(0, "success");
                    }

                    @Override
                    public void onFailure(FacebookException error) {
                        // Same codes as bindFbCallback: 96 no token, 97 /me failure, 98 cancel, 99
                        // login error.
                        BindFaceBookCallBack(97, error.toString());
                    }
                });
            }
        }

        @Override
        public void onCancel() {
            LogUtil.d("bfb-onCancel");
            BindFaceBookCallBack(98, "user cancel");
        }

        @Override
        public void onError(FacebookException error) {
            LogUtil.d("bfb-onError" + error.toString());
            BindFaceBookCallBack(99, error.toString());
        }
    };

    /**
     * Posts to the main thread because it is called from SDK and bind-task callbacks whose thread
     * is not fixed; code 0 ignores the message and re-invokes the invite command with mContext and
     * no params, and any other code shows the message as a long toast.
     */
    final void BindFaceBookCallBack(final int code, final String params) {
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                {
                    if (code == 0) {
                        CommandManager.getInstance().invoke(CommandManager.COMMAND_FB_INVITE_V2, InvokeParam.Create().setContext(mContext).setParams(null));
                    } else {
                        Toast.makeText(mContext, params, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


    }
}
