/*
 * Fetches the current user's Facebook profile picture URL and delivers it through the
 * GetFBIconListener passed with the requested height and width. A Facebook-login account uses its
 * own OAuth id. Any other account is first looked up with FacebookInvite.queryBindInfo to find a
 * bound Facebook id. Both paths end in getFBAvatar, which needs a current, unexpired access token
 * for that same id and then queries the Graph API asynchronously. Results and failures go to the
 * listener.
 */
package com.syvolor.paysdk.command;

import android.content.Context;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.GetFBIconListener;
import com.syvolor.activity.callback.FacebookInvite;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;

import org.json.JSONObject;

public class GetAccountAvatarCmd extends IComandImpl {
    /**
     * Checked before any lookup; while it is false every request fails with "has not login". It is
     * public and static, so it is shared by all instances, and nothing in this class sets it.
     */
    public static boolean HasLoginSucceed = false;

    @Override
    public void doInvoke(InvokeParam param) {
        try {

            // Height and width must be boxed Integers; a wrong type throws and is only logged, so
            // the listener is never told.
            final int height = (Integer) param.getParam(0);
            final int width = (Integer) param.getParam(1);
            final GetFBIconListener listener = (GetFBIconListener) param.getParam(2);

            // Without a listener there is nowhere to send a result, so the call ends silently.
            if (listener == null || param.getContext() == null) {
                return;
            }
            AccountInfo info = SyvolorAccountManager.getInstance(param.getContext()).getCurrentAccount();
            if (!HasLoginSucceed) {
                listener.onFailed("has not login");
                return;
            }

            // account type 2 is a Facebook account
            if (info.getLoginType() == 2) {
                getFBAvatar(param.getContext(), height, width, info.getOauthId(), info.getDisplayName(), listener);
            } else {
                // The callback may run later; it uses the final height, width and listener
                // captured here, and re-reads the context from param.
                FacebookInvite.queryBindInfo(param.getContext(), new FacebookInvite.InviteResultCallback() {
                    @Override
                    public void onInviteResult(boolean outIsFacebookUser, String outFaceBookID, String outFaceBookName, Exception exception) {
                        try {
                            // A query error, or a user with no bound Facebook account, is reported
                            // to the listener as a failure and stops the fetch.
                            if (exception != null) {
                                listener.onFailed(exception.getMessage());
                                LogUtil.e(exception);
                                return;

                            }
                            if (!outIsFacebookUser) {
                                listener.onFailed("not facebook Account");
                                return;
                            }
                            getFBAvatar(param.getContext(), height, width, outFaceBookID, outFaceBookName, listener);
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public Object returnValue(String command, Object... params) {
        return null;
    }

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        // Requires all three parameters and a non-null context.
        return param.getParams().length == 3 && param.getContext() != null;
    }

    private void getFBAvatar(Context context, final int height, final int width, String faceBookID, String bindName, final GetFBIconListener listener) {
        // A new login is needed when there is no token, when the token belongs to a different
        // Facebook user than the one asked for, or when it has expired. In each case the listener
        // gets "token expired" and no request is sent.
        boolean needLogin = AccessToken.getCurrentAccessToken() == null
                || (!AccessToken.getCurrentAccessToken().getUserId().equals(faceBookID) || AccessToken.getCurrentAccessToken().isExpired());

        if (needLogin) {
            listener.onFailed("token expired");
            return;
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Bundle extraFields = new Bundle();
        extraFields.putBoolean("redirect", false);
        extraFields.putString("type", "normal");
        // A custom size is used only when both sides are positive. For example, height 200 and
        // width 100 request picture.width(100).height(200), while 0 for either side falls back to
        // picture.type(normal).
        if (height > 0 && width > 0) {
            extraFields.putString("height", String.valueOf(height));
            extraFields.putString("width", String.valueOf(width));
            extraFields.putString("fields", "picture.width(" + width + ").height(" + height + ")");
        } else {
            extraFields.putString("fields", "picture.type(normal)");
        }
        extraFields.putString("access_token", accessToken.getToken());
        // A GET on the me node; the token is carried in the access_token entry of the parameter
        // bundle.
        GraphRequest request = new GraphRequest(null, "me", extraFields, HttpMethod.GET, null);
        request.setCallback(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // Each failure stage sends its own message, so a null response, a Graph error, a
                // missing body and a malformed body can be told apart by the listener.
                if (response == null) {
                    listener.onFailed("获取用户facebook头像失败");
                    return;
                }
                FacebookRequestError error = response.getError();
                if (error != null) {
                    listener.onFailed("获取用户facebook头像失败2：：" + error.getErrorMessage());
                    return;
                }

                JSONObject data = response.getJSONObject();
                if (data == null) {
                    listener.onFailed("获取用户facebook头像失败3");
                    return;
                }
                String url;
                try {
                    // The URL is read from picture.data.url, and escaped slashes are turned back
                    // into plain ones before it goes to onCompleted.
                    url = data.getJSONObject("picture")
                            .getJSONObject("data")
                            .getString("url").replace("\\/", "/");
                } catch (Exception e) {
                    listener.onFailed("获取用户facebook头像失败4" + e.toString());
                    return;
                }
                listener.onCompleted(url);

            }
        });
        // The request runs asynchronously, so getFBAvatar returns before the listener hears
        // anything.
        request.executeAsync();
    }
}
