/*
 * Places a single like button for a page at the bottom of the web dialog's root layout. doInternal
 * takes the object id from the first argument when one is given. On the main thread, it then
 * removes any earlier button, creates a new LikeView and adds it aligned to the bottom. The static
 * mLikeView holds that one button across commands, and the attach listener clears it when the view
 * leaves the window. Only like errors reply to the request, with a toast and fail.
 */
package com.syvolor.facebookActivity.web.command;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.FacebookException;
import com.facebook.share.widget.LikeView;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.system.ToastUtil;
import com.syvolor.facebookActivity.FacebookWebDialog;
import com.syvolor.facebookActivity.web.PermissionCommand;
import com.syvolor.facebookActivity.web.bridge.BridgeRequest;

public class LikeCommand extends PermissionCommand {
    final String OBJECT_ID_KEY = "object_id";
    /**
     * Shared by all instances, so a new call replaces the button placed by an earlier one.
     */
    static LikeView mLikeView = null;


    @Override
    public void doInternal(final BridgeRequest request) {
        // Default object used when the request carries no argument.
        String oid = "https://www.facebook.com/FacebookDevelopers";
        if (request.getArgs() != null && request.getArgs().length > 0) {
            oid = (String) request.getFirstArg();
        }
        final String finalUrl = oid;
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final Context context = request.getContext();
                // Removing the previous button keeps at most one like button in the layout; the
                // cast requires the root view to be a RelativeLayout.
                if (mLikeView != null) {
                    ((RelativeLayout) FacebookWebDialog.getInstance().getRootView()).removeView(mLikeView);
                }
                mLikeView = new LikeView(context);
                mLikeView.setObjectIdAndType(null, LikeView.ObjectType.UNKNOWN);
                mLikeView.setObjectIdAndType(
                        finalUrl,
                        LikeView.ObjectType.PAGE);
                mLikeView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        // Restores the reference when it was cleared by a detach and the view is
                        // attached again.
                        if (mLikeView == null) {
                            mLikeView = (LikeView) v;
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // Clears the static reference only if it still points at this view, so a
                        // newer button is not lost when an older one detaches.
                        if (mLikeView == v) {
                            mLikeView = null;
                        }
                    }
                });
                mLikeView.setOnErrorListener(new LikeView.OnErrorListener() {
                    @Override
                    public void onError(FacebookException error) {
                        ToastUtil.showShortAtBottomAlt("like error", context);
                        request.fail(error.getMessage());
                    }
                });
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // WRAP_CONTENT with ALIGN_PARENT_BOTTOM gives the button its natural size along
                // the bottom edge of the root layout.
                rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout) FacebookWebDialog.getInstance().getRootView()).addView(mLikeView, rl);
            }
        });

    }
}
