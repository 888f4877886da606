/*
 * Handles results of the friend-list and reward-info requests by writing into the invite dialog's
 * shared fields. onLoaded either hands a non-empty friend list to the adapter or replaces the
 * content view with the error view, showing a message chosen by error code. Every UI change is
 * posted through ThreadUtil2.runOnMainThread, so it runs on the main thread whichever thread
 * delivers the callback. onError, despite its name, parses a JSON reward description and fills the
 * reward name and count labels. The list paths check the dialog's view fields for null, because
 * CloseClickListener clears them when the dialog closes.
 */
package com.syvolor.activity.invite2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.activity.invitation.ImageLoaderHelper;
import com.syvolor.paysdk.DialogHelper;

import org.json.JSONObject;

import java.util.List;

final class FriendsLoadCallback implements InviteDialog.FriendsCallback {

    private final InviteDialog inviteDialog;

    /**
     * Context used to resolve string and id resources by name and to initialise the image loader
     * helper.
     */
    private final Context context;

    FriendsLoadCallback(InviteDialog inviteDialog,Context context){
        this.inviteDialog = inviteDialog;
        this.context = context;
    }

    @Override
    public void onLoaded(final List<InviteDialog.Friend> friends, int errorCode, Exception e) {
        // The loading indicator is dismissed first on every outcome, before any branch is taken.
        DialogHelper.dismissLoading();
        // Success needs both a zero code and no exception; a zero code that comes with an
        // exception goes to the error switch and lands in its default case.
        if (errorCode == 0 && e == null) {
            ThreadUtil2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The list is stored on the dialog before the emptiness check, so the
                    // select-all and send handlers work on the same list object the adapter is
                    // given.
                    inviteDialog.friends = friends;
                    if (inviteDialog.friends != null && inviteDialog.friends.size() != 0) {
                        // The image loader helper is initialised before the adapter is fed,
                        // because getView asks it for display options and cache keys as rows are
                        // drawn.
                        ImageLoaderHelper.getInstance().init(context);
                        // adapter is used without a null check, so the dialog must have built it
                        // before this result arrives.
                        inviteDialog.adapter.setFriends(inviteDialog.friends);
                    } else {
                        // A null or empty list is not an error code, but it reuses the error view
                        // to show the add-friend prompt text.
                        final String error = ResourceUtil2.getString(context, "witchsplay_invite_add_friend", "");
                        ThreadUtil2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both views are needed for the swap; once the dialog is closed
                                // these fields are null and the swap is skipped.
                                if (inviteDialog.errorView != null && inviteDialog.contentView != null) {
                                    inviteDialog.contentView.setVisibility(View.GONE);
                                    inviteDialog.errorView.setVisibility(View.VISIBLE);
                                    // The message label is looked up by resource name inside the
                                    // error layout on each call and is expected to be present
                                    // there.
                                    TextView errorMessage = (TextView) inviteDialog.errorView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_invite_error_text"));
                                    errorMessage.setText(error);
                                }
                                // The selection counters are emptied so that totals from an
                                // earlier list do not stay next to the error message.
                                if (inviteDialog.itemCountView != null) {
                                    inviteDialog.itemCountView.setText("");
                                }
                                if (inviteDialog.totalPointsView != null) {
                                    inviteDialog.totalPointsView.setText("");
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // The failure is logged with the code and the exception before a message is chosen; a
            // null exception prints as the word null.
            LogUtil.e("getFBFriends error code:" + errorCode + " Exception:" + e);
            // Each case only changes which string resource the error view shows; the view swap and
            // counter reset that follow are the same in every branch.
            switch (errorCode) {
                case 1000:
                    // The string is read before posting, so the runnable only captures a final
                    // local; code 1000 and the default case share the friend-list error text.
                    final String error1000 = ResourceUtil2.getString(context, "witchsplay_invite_get_friend_list_error", "");
                    ThreadUtil2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (inviteDialog.errorView != null && inviteDialog.contentView != null) {
                                inviteDialog.contentView.setVisibility(View.GONE);
                                inviteDialog.errorView.setVisibility(View.VISIBLE);
                                TextView errorMessage = (TextView) inviteDialog.errorView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_invite_error_text"));
                                errorMessage.setText(error1000);
                            }
                            if (inviteDialog.itemCountView != null) {
                                inviteDialog.itemCountView.setText("");
                            }
                            if (inviteDialog.totalPointsView != null) {
                                inviteDialog.totalPointsView.setText("");
                            }
                        }
                    });
                    break;
                // Code 1001 uses the token-error text and is otherwise handled exactly like 1000.
                case 1001:
                    final String error1001 = ResourceUtil2.getString(context, "witchsplay_invite_token_error", "");
                    ThreadUtil2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (inviteDialog.errorView != null && inviteDialog.contentView != null) {
                                inviteDialog.contentView.setVisibility(View.GONE);
                                inviteDialog.errorView.setVisibility(View.VISIBLE);
                                TextView errorMessage = (TextView) inviteDialog.errorView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_invite_error_text"));
                                errorMessage.setText(error1001);
                            }
                            if (inviteDialog.itemCountView != null) {
                                inviteDialog.itemCountView.setText("");
                            }
                            if (inviteDialog.totalPointsView != null) {
                                inviteDialog.totalPointsView.setText("");
                            }
                        }
                    });
                    break;
                // Code 1002 uses the parameter-error text with the same view swap.
                case 1002:
                    final String error1002 = ResourceUtil2.getString(context, "witchsplay_invite_param_error", "");
                    ThreadUtil2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (inviteDialog.errorView != null && inviteDialog.contentView != null) {
                                inviteDialog.contentView.setVisibility(View.GONE);
                                inviteDialog.errorView.setVisibility(View.VISIBLE);
                                TextView errorMessage = (TextView) inviteDialog.errorView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_invite_error_text"));
                                errorMessage.setText(error1002);
                            }
                            if (inviteDialog.itemCountView != null) {
                                inviteDialog.itemCountView.setText("");
                            }
                            if (inviteDialog.totalPointsView != null) {
                                inviteDialog.totalPointsView.setText("");
                            }
                        }
                    });
                    break;
                // A code of -3 uses the network-error text; SendClickListener maps -3 from the
                // send path to the same string.
                case -3:
                    final String errorCodeNoFbNetwork = ResourceUtil2.getString(context, "witchsplay_invite_network_error", "");
                    ThreadUtil2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (inviteDialog.errorView != null && inviteDialog.contentView != null) {
                                inviteDialog.contentView.setVisibility(View.GONE);
                                inviteDialog.errorView.setVisibility(View.VISIBLE);
                                TextView errorMessage = (TextView) inviteDialog.errorView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_invite_error_text"));
                                errorMessage.setText(errorCodeNoFbNetwork);
                            }
                            if (inviteDialog.itemCountView != null) {
                                inviteDialog.itemCountView.setText("");
                            }
                            if (inviteDialog.totalPointsView != null) {
                                inviteDialog.totalPointsView.setText("");
                            }
                        }
                    });
                    break;
                // Code 11001 uses the access-limit text, the same string SendClickListener shows
                // once every friend has been invited.
                case 11001:
                    final String errorStopClause = ResourceUtil2.getString(context, "witchsplay_invite_access_limit", "");
                    ThreadUtil2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (inviteDialog.errorView != null && inviteDialog.contentView != null) {
                                inviteDialog.contentView.setVisibility(View.GONE);
                                inviteDialog.errorView.setVisibility(View.VISIBLE);
                                TextView errorMessage = (TextView) inviteDialog.errorView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_invite_error_text"));
                                errorMessage.setText(errorStopClause);
                            }
                            if (inviteDialog.itemCountView != null) {
                                inviteDialog.itemCountView.setText("");
                            }
                            if (inviteDialog.totalPointsView != null) {
                                inviteDialog.totalPointsView.setText("");
                            }
                        }
                    });
                    break;
                // Any other code, including 0 when an exception was passed, shows the same
                // friend-list error text as 1000.
                default:
                    final String defaultMessage = ResourceUtil2.getString(context, "witchsplay_invite_get_friend_list_error", "");
                    ThreadUtil2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (inviteDialog.errorView != null && inviteDialog.contentView != null) {
                                inviteDialog.contentView.setVisibility(View.GONE);
                                inviteDialog.errorView.setVisibility(View.VISIBLE);
                                TextView errorMessage = (TextView) inviteDialog.errorView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_invite_error_text"));
                                errorMessage.setText(defaultMessage);
                            }
                            if (inviteDialog.itemCountView != null) {
                                inviteDialog.itemCountView.setText("");
                            }
                            if (inviteDialog.totalPointsView != null) {
                                inviteDialog.totalPointsView.setText("");
                            }
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void onError(final String respMsg) {
        // All reading and writing of the reward labels happens inside one runnable posted to the
        // main thread.
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is written unless both reward labels have been set on the dialog.
                if (inviteDialog.rewardNameView != null && inviteDialog.rewardCountView != null) {
                    if (!TextUtils.isEmpty(respMsg)) {
                        try {
                            // For a reply with num 5 and itemName Gold, the labels read Gold and
                            // x5; text that is not valid JSON throws and ends in the catch block.
                            JSONObject infoJson = new JSONObject(respMsg);
                            // num is required: getInt throws if it is missing or not numeric, and
                            // the catch block then clears both labels.
                            int itemCount = infoJson.getInt("num");
                            String itemNameStr = null;
                            if (infoJson.has("itemName")) {
                                itemNameStr = infoJson.getString("itemName");
                            }
                            // An absent or empty itemName falls back to the select-all hint string
                            // from resources, so the count still has a label.
                            if (TextUtils.isEmpty(itemNameStr)) {
                                itemNameStr = ResourceUtil2.getString(inviteDialog.rewardCountView.getContext(), "witchsplay_fbactivity_hint_select_all_hint", "");
                            }
                            inviteDialog.rewardNameView.setText(itemNameStr);
                            inviteDialog.rewardCountView.setText("x" + itemCount);
                        } catch (Exception e) {
                            // Any parse failure blanks both labels instead of leaving the values
                            // from an earlier reply.
                            LogUtil.e("chooseAllReward-e:" + e.toString());
                            inviteDialog.rewardNameView.setText("");
                            inviteDialog.rewardCountView.setText("");
                        }
                    } else {
                        // An empty reply is handled like a parse failure: both labels are cleared,
                        // then the case is logged.
                        inviteDialog.rewardNameView.setText("");
                        inviteDialog.rewardCountView.setText("");
                        LogUtil.e("chooseAllReward-null");
                    }
                }
            }
        });
    }
}
