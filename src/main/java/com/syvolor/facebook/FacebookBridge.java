/*
 * Binds a Facebook account to the current game account on behalf of a WebView page and reports the
 * outcome both to the page's JavaScript and to an optional caller callback. bindFacebook wraps the
 * caller's BindCallback in one that first posts a code and message to the WebView and then
 * forwards to the caller. bindFB, on the main thread, logs out, logs in through
 * FacebookLoginManager, fetches the user's Graph profile, and runs a FacebookBindTask whose
 * outcome drives the wrapper. Codes sent to the page are 0 for success, 96 for no token, 97 for a
 * Graph failure, 98 for cancel and 99 for a login error, with other codes passed through. A
 * forbidden account sends nothing to the page.
 */
package com.syvolor.facebook;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.Utility;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.FacebookLoginManager;
import com.syvolor.paysdk.register.FacebookBindTask;
import com.syvolor.paysdk.register.LoginCallback;

import org.json.JSONObject;

public final class FacebookBridge {

    /**
     * onStart comes before the outcome; when the Graph response has a blank id or token, no
     * outcome method is called at all.
     */
    public interface BindCallback {
        void onStart();

        void onFailure(int code, String msg);

        void onSuccess(String facebookNickName, String token);

        void onNoToken();

        void onForbidden();

        void onCancel();
    }

    // get instance
    public static FacebookBridge getInstance() {
        // The holder class is loaded only on the first getInstance call, so the instance is
        // created lazily and exactly once by the JVM.
        return FacebookBridge.SingletonHolder.instance;
    }

    // singleton
    static final class SingletonHolder {
        static FacebookBridge instance = new FacebookBridge();
    }

    // 绑定Facebook
    public final void bindFacebook(final Context context, final WebView webView, final BindCallback callback) {
        Log.d("setest", "webviewBindFB");
        BindCallback bc = new BindCallback() {
            @Override
            public final void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public final void onNoToken() {
                sendResultToJs(webView, 96, "accessToken is null");
                if (callback != null) {
                    callback.onNoToken();
                }
            }

            @Override
            public final void onSuccess(String facebookNickName, String token) {
                // A non-blank nickname is sent as the message together with the session token;
                // otherwise the page gets "success" with no token.
                if (!StringUtil.isBlank(facebookNickName)) {
                    sendBindResultToJs(webView, 0, facebookNickName, token);
                } else {
                    sendResultToJs(webView, 0, "success");
                }
                if (callback != null) {
                    callback.onSuccess(facebookNickName, token);
                }
            }

            @Override
            public final void onFailure(int errorCode, String errMsg) {
                // fb内部错误
                if (78 == errorCode) {
                    sendResultToJs(webView, 97, errMsg);
                    // login 错误
                } else if (77 == errorCode) {
                    sendResultToJs(webView, 99, errMsg.toString());
                    // 后台错误信息
                } else {
                    sendResultToJs(webView, errorCode, errMsg);
                }
                if (callback != null) {
                    callback.onFailure(errorCode, errMsg);
                }
            }

            @Override
            public final void onForbidden() {
                if (callback != null) {
                    callback.onForbidden();
                }
            }

            @Override
            public final void onCancel() {
                sendResultToJs(webView, 98, "user cancel");
                if (callback != null) {
                    callback.onCancel();
                }
            }
        };

        // This is the same object as this, reached through the holder.
        FacebookBridge.SingletonHolder.instance.bindFB(context, bc);
    }


    // FB绑定
    private void bindFB(final Context context, final BindCallback callback) {
        LogUtil.d("bindFB");
        // The whole flow starts on the main thread; onStart is guarded so that an exception in the
        // caller's handler does not stop the bind.
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (callback != null) {
                        callback.onStart();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 第一步，先退出
                FacebookLoginManager.logout();

                // 第二步，重新绑定Facebook
                Activity activity = (Activity) context;
                    FacebookLoginManager.login(activity, new FacebookCallback() {
                        // 绑定成功
                        @Override
                         public void onSuccess(Object object) {
                            LogUtil.d("bfb-onSuccess");
                            AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
                            // Login reported success but there is no current token, so the profile
                            // is cleared and the page gets 96.
                            if (currentAccessToken == null) {
                                Profile.setCurrentProfile(null);
                                if (callback != null) {
                                    callback.onNoToken();
                                }

                            } else {
                                // The Graph "me" request runs asynchronously with the new token,
                                // and its result drives the bind task.
                                Utility.getGraphMeRequestWithCacheAsync(currentAccessToken.getToken(), new Utility.GraphMeRequestWithCacheCallback() {
                                    @Override
                                    public void onSuccess(JSONObject userInfo) {
                                        final String uid = userInfo.optString("id");
                                        final String token = currentAccessToken.getToken();
                                        // Converts the expiry from milliseconds to seconds and
                                        // caps it at int range; for example 5,000,000,000,000 ms
                                        // gives 5,000,000,000 s, which is capped to 2,147,483,647.
                                        final int expire = (int) Math.min(currentAccessToken.getExpires().getTime() / 1000, Integer.MAX_VALUE);

                                        final String displayName = userInfo.optString("name");
                                        // With a blank token or uid the flow stops here, so
                                        // neither the page nor the caller hears of any outcome.
                                        if (StringUtil.isBlank(token) || StringUtil.isBlank(uid)) {
                                            return;
                                        }
                                        // The server-side bind receives the uid, the token, the
                                        // display name and the expiry in seconds; bind() starts
                                        // it, and its LoginCallback methods map onto the wrapper.
                                        new FacebookBindTask(context, uid, token, displayName, expire, new LoginCallback() {
                                            @Override
                                            public void onLoginSuccess(AccountInfo account) {
                                                try {
                                                    String facebookNickName = userInfo.optString("name");
                                                    // Failures while setting the profile or saving the
                                                    // local record are swallowed, so the bind is still
                                                    // reported as a success.
                                                    try {
                                                        String first_name = userInfo.optString("first_name");
                                                        String middle_name = userInfo.optString("middle_name");
                                                        String last_name = userInfo.optString("last_name");
                                                        String name = userInfo.optString("name");
                                                        String link = userInfo.optString("link");
                                                        Uri linkUri = null;
                                                        if (link != null) {
                                                            linkUri = Uri.parse(link);
                                                        }
                                                        Profile.setCurrentProfile(new Profile(uid, first_name, middle_name, last_name, name, linkUri));
                                                        // 记录facebook的绑定情况
                                                        String gameUID = SyvolorAccountManager.getInstance(context).getCurrentGameUid(context);
                                                        SyvolorAccountManager.setGameUidBindFbNickName(context, gameUID, facebookNickName);
                                                        SyvolorAccountManager.setGameUidBindFbUid(context,gameUID,uid);
                                                    } catch (Exception e) {
                                                    }
                                                    if (callback != null) {
                                                        // Only a non-empty nickname carries the account's
                                                        // session token back; otherwise the caller and the
                                                        // page see a plain success.
                                                        if (!TextUtils.isEmpty(facebookNickName)) {
                                                            callback.onSuccess(facebookNickName.toString(),account.getSessionToken());
                                                        } else {
                                                            callback.onSuccess(null, null);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    // Any exception here, for example from reading the
                                                    // session token, still ends in a success with null
                                                    // nickname and token.
                                                    LogUtil.d("e:" + e.toString());
                                                    if (callback != null) {
                                                        callback.onSuccess(null, null);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onLoginFailed(int result, String msg) {
                                                if (callback != null) {
                                                    callback.onFailure(result, msg);
                                                }
                                            }

                                            @Override
                                            public void onLoginFailed(int result, int handleId, String errMsg) {
                                                if (callback != null) {
                                                    // The handle id is joined onto the message; for
                                                    // example handleId 12 and errMsg "x" give "12-x".
                                                    callback.onFailure(result, handleId + "-" + errMsg);
                                                }
                                            }

                                            @Override
                                            public void onLoginForbidden(String errMsg) {
                                                // 处理账号封禁情况
                                                if (callback != null) {
                                                    callback.onForbidden();
                                                }
                                            }
                                        }).bind();
                                    }

                                    @Override
                                    public void onFailure(FacebookException e) {
                                        if (callback != null) {
                                            // 78 marks a Graph request failure and is shown to the
                                            // page as 97.
                                            callback.onFailure(78, e.toString());
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                         public void onCancel() {
                            LogUtil.d("bfb-onCancel");
                            if (callback != null) {
                                callback.onCancel();
                            }
                        }

                        @Override
                         public void onError(FacebookException error) {
                            LogUtil.d("bfb-onError" + error.toString());
                            if (callback != null) {
                                // 77 marks a login error and is shown to the page as 99.
                                callback.onFailure(77, error.toString());
                            }
                        }
                    });

            }
        });
    }

    /**
     * Sends a result with no token field.
     */
    void sendResultToJs(final WebView webView, int status, String msg) {
        this.sendBindResultToJs(webView, status, msg, null);
    }

    // 返回fb的信息
    void sendBindResultToJs(final WebView webView, int status, String msg, String token) {
        // Builds JSON of the form {"code":..,"token":..,"msg":..}, where token is included only
        // when it is non-empty.
        try {
            final String finalStatus;
            JSONObject json = new JSONObject();
            json.put("code", status);
            if (!TextUtils.isEmpty(token)) {
                json.put("token", token);
            }
            json.put("msg", msg);

            LogUtil.d("set----------------------------------JS");
            // When msg is empty nothing reaches the page, not even the call that hides the loading
            // indicator.
            if (!TextUtils.isEmpty(msg)) {
                // 转义后放入js单引号字符串
                String jsArg = json.toString().replace("\\", "\\\\").replace("'", "\\'");
                finalStatus = String.format("javascript:sdkBindFBCallback('%s','%s')", jsArg, "android");
                // The loading indicator is hidden through the caller's looper right away, while
                // the result call is posted to the main thread 1000 ms later, so the hide call
                // normally reaches the page before the result.
                ThreadUtil2.postOnCurrentLooper(new Runnable() {
                    public void run() {
                        // 取消loading的显示
                        LogUtil.d("dis miss loading");
                        webView.loadUrl(String.format("javascript:sdkLoadingToggle('%s')", false));
                    }
                });

                ThreadUtil2.postOnMainThreadDelayed(new Runnable() {
                    public void run() {
                        if (!TextUtils.isEmpty(finalStatus)) {
                            LogUtil.d("dj---js-------------fb:" + status);
                            webView.loadUrl(finalStatus);
                        }
                    }
                },1000);
            }
        } catch (Exception e) {
            LogUtil.e("returnBindResultToJs-e:" + e.toString());
        }
    }
}
