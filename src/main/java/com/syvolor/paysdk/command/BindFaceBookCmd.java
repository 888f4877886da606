/*
 * Binds a Facebook account to the current game account. It logs into Facebook, fetches the Graph
 * profile, then posts gameuid, sessiontoken, the Facebook token and the user id to the bind URL on
 * a background thread. The caller's listener is wrapped and stored in SdkCallbackManager, and each
 * outcome is delivered through SdkCallbackManager.getBindFaceBookListener() on the main thread,
 * where DEALING is cleared. Code 998 marks a missing token or id or a failed Graph request, 999
 * marks a login error, network error or exception, and a non-zero server status code is passed
 * through unchanged.
 */
package com.syvolor.paysdk.command;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.Utility;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.lanvevex.paysdk.interfaces.BindFaceBookCallbackListener;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.FacebookLoginManager;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.register.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BindFaceBookCmd extends IComandImpl {

    /**
     * Set when a bind is accepted and cleared in every main-thread outcome callback; while it is
     * set, doInvoke returns without any callback.
     */
    public static Boolean DEALING = Boolean.valueOf(false);
    public static Boolean getCheckCmResult = Boolean.valueOf(false);
    public static Boolean bindChecked = Boolean.valueOf(false);

    @Override
    protected boolean isParamCorrect(InvokeParam invokeParam) {
        // Exactly one param is required: the caller's BindFaceBookCallbackListener.
        return invokeParam.getParams().length == 1;
    }

    @Override
    public void doInvoke(final InvokeParam invokeParam) {
        LogUtil.d("CheckFbBindInfoCmd-invoke-1");
        if (!ThreadUtil2.isMainThread()) {
            LogUtil.e("game, initSDK required run on mainThread");
            // Calls made off the main thread are reposted through invoke with the same params, and
            // this call returns before the DEALING check.
            ThreadUtil2.runOnMainThread(new Runnable() {
                public void run() {
                    LogUtil.d("CheckFbBindInfoCmd-invoke-2");
                    BindFaceBookCmd.this.invoke(invokeParam);
                }
            });

            return;
        }
        if (DEALING) {
            return;
        }
        DEALING = true;
        LogUtil.d("CheckFbBindInfoCmd-invoke-3");
        final BindFaceBookCallbackListener listener = ((BindFaceBookCallbackListener) invokeParam.getParams()[0]);
        // The wrapper tolerates a null caller listener and appends the code to failure messages;
        // for example, bindFail(999, "network err") reaches the caller as "network err(code:999)".
        SdkCallbackManager.setBindFaceBookListener(new BindFaceBookCallbackListener() {
            @Override
            public void bindSuccess() {
                if (listener != null) {
                    listener.bindSuccess();
                }
            }

            @Override
            public void bindFail(int errorCode, String msg) {
                if (listener != null) {
                    listener.bindFail(errorCode, msg + "(code:" + errorCode + ")");
                }

            }

            @Override
            public void bindCancel() {
                if (listener != null) {
                    listener.bindCancel();
                }
            }
        });
        LogUtil.d("CheckFbBindInfoCmd-invoke-4");
        LogUtil.d("CheckFbBindInfoCmd-invoke-5");

        final Context context = invokeParam.getContext();
        FacebookLoginManager.logout();
        FacebookLoginManager.login((Activity) invokeParam.getContext(), new FacebookCallback() {
            @Override
            public void onSuccess(Object object) {
                // With no token after login, the Profile is cleared and the failure is reported as
                // 998.
                final AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
                if (currentAccessToken == null) {
                    Profile.setCurrentProfile(null);
                    ThreadUtil2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            SdkCallbackManager.getBindFaceBookListener().bindFail(998,"Facebook AccessToken is null");
                            DEALING = false;

                        }
                    });
                    return;
                }

                Utility.getGraphMeRequestWithCacheAsync(currentAccessToken.getToken(), new Utility.GraphMeRequestWithCacheCallback() {
                    @Override
                    public void onSuccess(final JSONObject object) {
                        final String id = object.optString("id");
                        int expireTime = (int) Math.min(currentAccessToken.getExpires().getTime() / 1000, Integer.MAX_VALUE);

                        // When the token or id is blank, a Profile is still built from the Graph
                        // fields and set before the 998 failure is posted.
                        if (StringUtil.isBlank(currentAccessToken.getToken()) || StringUtil.isBlank(id)) {
                            final String fb_link = object.optString("link");
                            Profile profile = new Profile(id,
                                            object.optString("first_name"),
                                            object.optString("middle_name"),
                                            object.optString("last_name"),
                                            object.optString("name"),
                                            fb_link == null ? null : Uri.parse(fb_link));

                            Profile.setCurrentProfile(profile);
                            ThreadUtil2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.d("BindFB.run bindFail-4:fbid or token is null");
                                    SdkCallbackManager.getBindFaceBookListener().bindFail(998,"fbid or token is null");
                                    DEALING = false;
                                }
                            });

                            return;
                        }

                        // 服务器请求绑定
                        BindFaceBookCmd.BindFB((Activity) invokeParam.getContext(), id, currentAccessToken.getToken());

                    }

                    @Override
                    public void onFailure(final FacebookException error) {

                        // A failed Graph request is reported as 998, with the exception text
                        // appended to the message.
                        ThreadUtil2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.d("BindFB.run bindFail-3:get FB info fail:" + error.toString());
                                SdkCallbackManager.getBindFaceBookListener().bindFail(998,"get FB info fail:" + error.toString());
                                DEALING = false;
                            }
                        });


                    }
                });
            }

            @Override
            public void onCancel() {
                // A cancelled login calls bindCancel instead of bindFail.
                ThreadUtil2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("djtest","bbbbb");
                        SdkCallbackManager.getBindFaceBookListener().bindCancel();
                        DEALING = false;
                    }
                });

            }

            @Override
            public void onError(FacebookException e) {
                ThreadUtil2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A Facebook login error is reported as 999, with the exception text as
                        // the message.
                        SdkCallbackManager.getBindFaceBookListener().bindFail(999,e.toString());
                        DEALING = false;
                    }
                });

            }
        });
    }

    @Override
    public Object returnValue(String key, Object... parmas) {
        return null;
    }



    /**
     * Runs the server bind on a new thread; every result is posted back to the main thread, where
     * DEALING is cleared.
     */
    private static void BindFB(final Context context, final String userId, final String accessToken) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("BindFB.run 1");
                List<Header> logHead = HeaderManager.instance.getHeaders();
                List<NameValuePair> postParams = new ArrayList<NameValuePair>();
                // Requires SyvolorAccountManager to have a current account, because its game uid
                // and session token are sent along with the Facebook token and user id.
                AccountInfo myAccountInfo = SyvolorAccountManager.getInstance(context).getCurrentAccount();
                // 请求参数: gameuid(游戏玩家Uid), sessiontoken, fbaccessToken, fbuserID
                String gameuid = myAccountInfo.getGameUid();
                String sessiontoken = myAccountInfo.getSessionToken();
                NameValuePair pair1 = new BasicNameValuePair("gameuid", gameuid);
                postParams.add(pair1);
                NameValuePair pair2 = new BasicNameValuePair("sessiontoken", sessiontoken);
                postParams.add(pair2);
                NameValuePair pair3 = new BasicNameValuePair("fbaccessToken", accessToken);
                postParams.add(pair3);
                NameValuePair pair4 = new BasicNameValuePair("fbuserID", userId);
                postParams.add(pair4);

                try {
                    String url = UrlConfig.bindFbUrl();
                    // The request is sent without a signature or gzip; a null response is treated
                    // as a network error with code 999.
                    String response = HttpRequestBuilder.build(context, url, postParams, logHead).setSign(false).setGzip(false).execute();
                    LogUtil.d("BindFB.run 3");
                    if (response == null) {
                        LogUtil.d("BindFB.run 4");
                        ThreadUtil2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.d("BindFB.run bindFail-1");
                                SdkCallbackManager.getBindFaceBookListener().bindFail(999,"network err");
                                DEALING = false;
                            }
                        });
                        return;
                    }

                    final ApiResponse result = ApiResponse.parse(response);

                    // Status code 0 means success; any other code and its message go to bindFail
                    // unchanged, so status 5 with message "expired" reaches the caller as
                    // "expired(code:5)".
                    if (result.getStatus().getCode() == 0) {
                        ThreadUtil2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.d("BindFB.run bindSuccess-1");
                                SdkCallbackManager.getBindFaceBookListener().bindSuccess();
                                DEALING = false;
                            }
                        });
                    } else {
                        ThreadUtil2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.d("BindFB.run bindFail-2" + "network err:" + result.getStatus().getCode() + "-" + result.getStatus().getMessage());
                                SdkCallbackManager.getBindFaceBookListener().bindFail(result.getStatus().getCode(),result.getStatus().getMessage());
                                DEALING = false;
                            }
                        });
                    }

                } catch (final Exception e) {
                    // Exceptions from the URL lookup, the request or the parsing are reported as
                    // 999, with the message prefixed by "bind err2:".
                    ThreadUtil2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d("BindFB.run bindFail-2bind err2:" + e.getMessage());
                            SdkCallbackManager.getBindFaceBookListener().bindFail(999,"bind err2:" + e.getMessage());
                            DEALING = false;
                        }
                    });
                }

                LogUtil.d("BindFB.run 7");
            }
        });
        thread.start();
    }

}
