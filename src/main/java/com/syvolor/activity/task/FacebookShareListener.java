/*
 * Acts as the FacebookInvite callback and, after an invite reports it was sent, opens the Facebook
 * link share dialog with the stored title, description and URL. All dialog work is posted to the
 * main thread. The share outcomes (success with post id, cancel, error) are written to the log.
 */
package com.syvolor.activity.task;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.activity.callback.FacebookInvite;
import com.syvolor.paysdk.callback.FacebookLoginManager;

/*
 * Once the invite step is done, shows a Facebook share dialog with the given link.
 */
final class FacebookShareListener implements FacebookInvite.InviteDoneCallback {
    final String title;
    final String description;
    final String url;

    final InviteAchievementDialog.ShareRequestCallback callback;
    final Context context;

    FacebookShareListener(final Context cxt, InviteAchievementDialog.ShareRequestCallback cb, String t, String d,
            String u) {
        this.context = cxt;
        this.callback = cb;
        this.title = t;
        this.description = d;
        this.url = u;
    }

    @Override
    public void onInviteDone(boolean sent) {
        // A false result, meaning the invite was not sent, ends here without any share dialog.
        if (sent) {
            ThreadUtil2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Sharing needs an Activity to host the dialog, and ShareDialog.canShow must
                    // accept link content on this device. When either check fails, an error line
                    // is logged and nothing is shown.
                    if (ShareDialog.canShow(ShareLinkContent.class) && context instanceof Activity) {
                        Activity activity = (Activity) context;
                        ShareDialog shareDialog = new ShareDialog(activity);
                        // The result callback is registered on the shared CallbackManager obtained
                        // from FacebookLoginManager. On a successful share the post id is logged.
                        shareDialog.registerCallback(FacebookLoginManager.getCallbackManager(),
                                new FacebookCallback<Sharer.Result>() {
                                    @Override
                                    public void onSuccess(Sharer.Result result) {
                                        LogUtil.d("Success!");
                                        LogUtil.d("Post id: " + result.getPostId());
                                        String playId = result.getPostId();
                                    }

                                    @Override
                                    public void onCancel() {
                                        LogUtil.d("Canceled");
                                    }

                                    @Override
                                    public void onError(FacebookException error) {
                                        LogUtil.d(String.format("Error: %s", error.toString()));
                                    }
                                });

                        // Uri.parse does not validate its input, so whatever string the caller
                        // supplied becomes the content link.
                        ShareLinkContent content = new ShareLinkContent.Builder().setContentTitle(title)
                                .setContentDescription(description).setContentUrl(Uri.parse(url))
                                .build();
                        ShareDialog.show(activity, content);
                    } else {
                        LogUtil.e("can not Show");
                        new Exception("can not Show");
                    }
                }
            });
        }
    }
}
