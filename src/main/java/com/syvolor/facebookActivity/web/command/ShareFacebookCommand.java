/*
 * Shares a link through the Facebook share dialog for the web page and settles the bridge request
 * as cancelled, failed, or succeeded with the post id. doInternal parses title, message and URL
 * from a JSON argument, using fallback values for missing keys. It then moves to the main thread,
 * registers a result callback on the shared callback manager, and shows the dialog. If the dialog
 * cannot be shown or the context is not an Activity, the request fails with "can not Show".
 */
package com.syvolor.facebookActivity.web.command;

import android.app.Activity;
import android.net.Uri;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.facebookActivity.web.PermissionCommand;
import com.syvolor.facebookActivity.web.bridge.BridgeRequest;
import com.syvolor.paysdk.callback.FacebookLoginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过Facebook分享对话框分享链接
 */
public class ShareFacebookCommand extends PermissionCommand {
    /**
     * JSON keys read from the first argument; each falls back to a fixed default when absent.
     */
    String TITLE_KEY = "title";
    String MESSAGE_KEY = "message";
    String URL_KEY = "url";


    String permissionInNeed = " publish_actions";

    @Override
    public void doInternal(final BridgeRequest request) {
        try {
            // The first argument must be a JSON object string; a parse error is caught below and
            // fails the request before anything is posted to the main thread.
            String params = (String) request.getFirstArg();
            JSONObject paramsObj = new JSONObject(params);
            String title = paramsObj.has(TITLE_KEY) ? paramsObj.getString(TITLE_KEY) : "testTitle";
            String msg = paramsObj.has(MESSAGE_KEY) ? paramsObj.getString(MESSAGE_KEY) : "testMsg";
            String url = paramsObj.has(URL_KEY) ? paramsObj.getString(URL_KEY) : "https://www.facebook.com/FacebookDevelopers";

            // Dialog work runs on the main thread. Exceptions thrown inside this runnable are not
            // covered by the outer try, because it runs after doInternal returns.
            ThreadUtil2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Both checks are needed: the dialog must support link content, and its
                    // constructor requires an Activity rather than any context.
                    if (ShareDialog.canShow(ShareLinkContent.class) && request.getContext() instanceof Activity) {

                        ShareDialog shareDialog = new ShareDialog((Activity) request.getContext());

                        // Registering on the shared callback manager lets the share result come
                        // back through the same manager the login flow uses.
                        shareDialog.registerCallback(FacebookLoginManager.getCallbackManager(), new FacebookCallback<Sharer.Result>() {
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
                            public void onSuccess(Sharer.Result result) {
                                LogUtil.d("Success!");
                                LogUtil.d("Post id: " + result.getPostId());
                                try {
                                    JSONObject object = new JSONObject();
                                    String postId = result.getPostId();
                                    // The post id may be null, in which case the request succeeds
                                    // with an empty JSON object.
                                    if (postId != null) {
                                        object.put("postid", postId);
                                    }
                                    request.succeed(object);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setContentTitle(title)
                                .setContentDescription(msg)
                                .setContentUrl(Uri.parse(url))
                                .build();
                        ShareDialog.show((Activity) request.getContext(), content);
                    } else {
                        LogUtil.e("can not Show");
                        request.fail("can not Show");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            request.fail(e.getMessage());
        }
    }
}
