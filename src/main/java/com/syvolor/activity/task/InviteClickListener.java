/*
 * Handles a tap on an achievement row. When the task is in status 1, it shows a loading indicator
 * and runs InviteSubmitTask on a new thread to claim the reward. Success marks the TaskInfo as
 * status 2 and updates the row's holder on the main thread; failure shows a confirm dialog.
 */
package com.syvolor.activity.task;

import android.content.Context;
import android.view.View;

import com.lanvevex.common.system.NetUtil;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.syvolor.paysdk.DialogHelper;

final class InviteClickListener implements View.OnClickListener {
    final TaskInfo taskInfo;
    final Context context;
    final TaskView taskView;

    InviteClickListener(TaskInfo rs, Context cxt, TaskView h) {
        this.taskInfo = rs;
        this.context = cxt;
        this.taskView = h;
    }

    @Override
    public final void onClick(View v) {
        // Any status other than 1 ignores the tap.
        switch (taskInfo.status) {
        case 1:
            DialogHelper.showLoading(context);
            ThreadUtil2.runInNewThread((new InviteSubmitTask(taskInfo, context,
                    new InviteAchievementDialog.ActionCallback() {
                @Override
                public void onSuccess() {
                    // The model is updated too, so a later rebind of this item keeps status 2.
                    taskInfo.status = 2;

                    // The view change is posted to the main thread because this callback can
                    // arrive from the submit task's worker thread.
                    ThreadUtil2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            taskView.setState(2);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String info) {
                    // The server message is shown only when the network is available and errorCode
                    // is not 111. Otherwise the generic network error text is shown.
                    if (NetUtil.isNetworkAvailable(context) && (errorCode != 111)) {
                        DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout",
                                "witchsplay_confirm_dialog_invite"), info, null);
                    } else {
                        DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout",
                                "witchsplay_confirm_dialog_invite"), ResourceUtil2.getString(context,
                                "witchsplay_txt_tips_network_error", ""), null);
                    }

                }
            })));
            break;
        }
    }
}
