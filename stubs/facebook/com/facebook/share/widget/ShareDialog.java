// Stand-in for the Facebook Android SDK (outside sign-in service) used by this SDK's code.
// Shows nothing: with no account signed in on the device the share is cancelled; otherwise it
// succeeds with a post id made of the account's user id and a hash of the shared content.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

    private static final int REQUEST_CODE = 3;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback);
    }

    /** Only link content is shown by this stand-in. */
    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.equals(contentType);
    }

    public static void show(Activity activity, ShareLinkContent content) {
        new ShareDialog(activity).show(content);
    }

    public void show(ShareLinkContent content) {
        AccessToken account = AccessToken.getSignedInAccount();
        if (account == null) {
            CallbackManager.deliver(REQUEST_CODE, null);
            return;
        }
        String shared = content.getContentUrl() + "|" + content.getContentTitle() + "|"
                + content.getContentDescription() + "|" + content.getImageUrl();
        CallbackManager.deliver(REQUEST_CODE, new Sharer.Result(account.getUserId() + "_" + (shared.hashCode() & 0xffffffffL)));
    }
}
