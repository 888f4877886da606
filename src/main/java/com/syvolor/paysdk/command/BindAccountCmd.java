/*
 * Links the current game account to a Facebook account. On the main thread it logs out of Facebook
 * and back in, fetches the user's Graph profile, then runs FacebookBindTask with the id, token,
 * name and expiry. On success it sets the Facebook Profile, stores the nickname and Facebook id
 * against the current game uid, and calls onbindFBSuccess on the listener passed as first param;
 * every failure path goes through onFail. The static DEALING flag drops new calls while a bind is
 * running, and the listener is kept in a static field shared across calls.
 */
package com.syvolor.paysdk.command;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.Utility;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.BindAccountCallbackListener;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.FacebookLoginManager;
import com.syvolor.paysdk.register.FacebookBindTask;
import com.syvolor.paysdk.register.LoginCallback;

import org.json.JSONObject;

public class BindAccountCmd extends IComandImpl {

    /**
     * Replaced by params[0] on each accepted call; pending callbacks read this field when they
     * run, so they notify whichever listener is current at that moment.
     */
    public static BindAccountCallbackListener listener;
    /**
     * True from acceptance until success or onFail; while it is true, doInvoke returns at once, so
     * a duplicate call gets no callback at all.
     */
    public static Boolean DEALING = Boolean.valueOf(false);


    public BindAccountCmd() {
    }

    @Override
    protected boolean isParamCorrect(InvokeParam invokeParam) {
        return true;
    }

    @Override
    public void doInvoke(final InvokeParam invokeParam) {
        //MAIN-THREAD
        if (!ThreadUtil2.isMainThread()) {
            LogUtil.e("game, BindAccountCmd required run on mainThread");
            // Off the main thread, the same params are reposted through invoke and this call
            // returns; DEALING is checked only on the main thread.
            ThreadUtil2.runOnMainThread(new Runnable() {
                public void run() {
                    BindAccountCmd.this.invoke(invokeParam);
                }
            });
            return;
        }

        if (DEALING) {
            return;
        }
        DEALING = true;

        listener = (BindAccountCallbackListener) invokeParam.getParams()[0];
        final Context context = invokeParam.getContext();

        FacebookLoginManager.logout();

        // The context is cast to Activity, so the caller has to pass an Activity.
        FacebookLoginManager.login((Activity) invokeParam.getContext(), new FacebookCallback() {
            @Override
            public void onSuccess(Object object) {
                LogUtil.d("bfb-onSuccess");
                final AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
                // With no token after login, the current Profile is cleared and the bind fails
                // without a Graph request.
                if (currentAccessToken == null) {
                    Profile.setCurrentProfile(null);
                    onFail("accessToken is null");
                    return;
                }
                Utility.getGraphMeRequestWithCacheAsync(currentAccessToken.getToken(), new Utility.GraphMeRequestWithCacheCallback() {
                    @Override
                    public void onSuccess(final JSONObject object) {
                        final String id = object.optString("id");
                        // Milliseconds are turned into seconds and clamped before the int cast;
                        // for example, 3,000,000,000,000 ms gives 3,000,000,000 s, which is above
                        // Integer.MAX_VALUE, so 2,147,483,647 is passed.
                        int expireTime = (int) Math.min(currentAccessToken.getExpires().getTime() / 1000, Integer.MAX_VALUE);
                        final String name = object.optString("name");

                        // A blank token or a blank Graph id fails here, before any server bind.
                        if (StringUtil.isBlank(currentAccessToken.getToken()) || StringUtil.isBlank(id)) {
                            onFail("fbid or token is null");
                            return;
                        }

                        new FacebookBindTask(invokeParam.getContext(), id, currentAccessToken.getToken(), name, expireTime, new LoginCallback() {
                            @Override
                            public void onLoginSuccess(AccountInfo accountInfo) {
                                try {
                                    String nickname = object.optString("name");
                                    final String fb_link = object.optString("link");
                                    // The link is parsed only when it is not blank, and otherwise
                                    // null is stored in the Profile.
                                    Profile profile = new Profile(id,
                                                    object.optString("first_name"),
                                                    object.optString("middle_name"),
                                                    object.optString("last_name"),
                                                    object.optString("name"),
                                                    StringUtil.isBlank(fb_link) ? null : Uri.parse(fb_link));

                                    Profile.setCurrentProfile(profile);


                                    // An exception while building the Profile or storing the
                                    // nickname and id is only logged; success is still reported
                                    // below.
                                    String gameuid = SyvolorAccountManager.getInstance(invokeParam.getContext()).getCurrentGameUid(invokeParam.getContext());
                                    SyvolorAccountManager.setGameUidBindFbNickName(invokeParam.getContext(), gameuid, nickname);
                                    SyvolorAccountManager.setGameUidBindFbUid(invokeParam.getContext(), gameuid, id);
                                } catch (Exception e) {
                                    LogUtil.d("e:" + e.toString());
                                }
                                ThreadUtil2.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onbindFBSuccess(name, id, currentAccessToken.getToken());
                                        }
                                    }
                                });
                                // Cleared on the callback thread right after the listener call is
                                // posted, so a new bind may start before the listener has run.
                                DEALING = false;
                            }


                            @Override
                            public void onLoginFailed(int errorCode, int serverErrorType, String msg) {
                                onFail(msg);
                            }

                            @Override
                            public void onLoginFailed(int errorCode, String msg) {
                                onFail(msg);
                            }

                            @Override
                            public void onLoginForbidden(String msg) {
                                // The server message is dropped, and the listener receives the
                                // fixed text Forbidden.
                                onFail("Forbidden");
                            }
                        }).bind();
                    }

                    @Override
                    public void onFailure(FacebookException error) {
                        onFail(error.toString());
                    }
                });
            }

            @Override
            public void onCancel() {
                LogUtil.d("bfb-onCancel");
                onFail("Cancelled");
            }

            @Override
            public void onError(FacebookException e) {
                LogUtil.d("bfb-onError"+e.toString());
                onFail(e.toString());
            }
        });
    }

    @Override
    public Object returnValue(String key, Object... parmas) {
        return null;
    }

    /**
     * Shared failure path: posts onbindFBFailed with msg to the main thread, then clears DEALING
     * straight away so a new bind can start.
     */
    final void onFail(final String msg) {
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onbindFBFailed(msg);
                }
            }

        });
        DEALING = false;
    }
}
