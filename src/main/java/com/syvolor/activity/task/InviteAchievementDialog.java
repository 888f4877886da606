/*
 * Renders the invite or recall achievement dialog and exchanges data with the achievement backend.
 * requestData fetches a payload on a worker thread and hands the state-checked data object to a
 * ResultCallback on the main thread. showInviteDialog builds a view from a payload with title,
 * summary, share keys and items, lists the items through AchievementAdapter, and puts the view in
 * a dialog that back presses cannot close. In each row, tapping the row claims a reward via
 * InviteClickListener, the right arrow opens a share-link dialog, and the left arrow runs a
 * Facebook invite followed by a share. The static actionType and displayOptions are shared by
 * every dialog and row.
 */
package com.syvolor.activity.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvevex.common.system.NetUtil;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.stone.endpoints.UrlConfig;
import com.syvolor.activity.callback.FacebookInvite;
import com.syvolor.activity.checkin.PatchSignDialog;
import com.syvolor.activity.checkin.ShareLinkDialog;
import com.syvolor.activity.invitation.InviteManager;
import com.syvolor.paysdk.DialogHelper;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.util.SignUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class InviteAchievementDialog {
    /**
     * Set on the first buildView call, together with the one-time ImageLoader setup. While it is
     * null, rows skip loading award icons.
     */
    static DisplayImageOptions displayOptions;
    /**
     * Holds the type of the last dialog that built successfully, with 0 for invite and 1 for
     * recall, and -1 before any. The adapter reads it when binding rows to pick the share target,
     * so rows bound later follow the most recent dialog.
     */
    static int actionType = -1;

    /**
     * If buildView fails it returns null and no dialog is created; the error has already been
     * shown as a toast by then.
     */
    public static void showInviteDialog(Context context, JSONObject data, int type) {
        View view = buildView(context, data, type);
        if (view != null) {
            actionType = type;
            // Keeps the loading indicator up until the content has gone through its first layout.
            // The listener then removes itself, so later layout passes do not call dismissLoading
            // again.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    DialogHelper.dismissLoading();
                }
            });

            Dialog dialog = DialogHelper.createViewDialog(view, context);
            // The dialog is non-cancelable and its key listener returns true for every key, so
            // back presses do not close it. DialogHelper.dismissTop, called by the close button or
            // by the patch-sign flow finishing, is what closes it.
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                    }

                    return true;
                }
            });
        }
    }

    private static View buildView(Context context, JSONObject data, int type) {
        // ImageLoader is a process-wide singleton and is configured only here, with
        // HttpImageDownloader handling network fetches. RGB_565 uses half the memory per pixel of
        // ARGB_8888 for the award icons.
        if (displayOptions == null) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .imageDownloader(new HttpImageDownloader(context)).build();
            ImageLoader.getInstance().init(config);
            displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        ViewGroup root = null;
        // Any failure below, such as a missing JSON key, a missing view or a non-object entry in
        // items, lands in the catch. The catch shows the exception text in a toast, hides the
        // loading indicator and returns null.
        try {
            root = (ViewGroup) ResourceUtils.inflateLayout(context, ResourceUtil2.getResourceId(context, "layout",
                    "witchsplay_invite_achievement"), null);
            View closeText = root.findViewById(ResourceUtil2.getResourceId(context, "id",
                    "witchsplay_activity_sign_btn_close"));
            TextView title = (TextView) root.findViewById(ResourceUtil2.getResourceId(context, "id",
                    "witchsplay_achivement_summary"));
            TextView inviteCodeText = (TextView) root.findViewById(ResourceUtil2.getResourceId(context, "id",
                    "witchsplay_activity_invite_code"));
            TextView titleText = (TextView) root.findViewById(ResourceUtil2.getResourceId(context, "id",
                    "witchsplay_daily_activity_title"));
            final TextView shared_button = (TextView) root.findViewById(ResourceUtil2.getResourceId(context, "id",
                    "witchsplay_activity_btn_to_invite"));

            // The close control dismisses the top dialog through DialogHelper rather than through
            // a reference to this dialog.
            closeText.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHelper.dismissTop();
                }
            });

            titleText.setText(data.getString("title"));
            JSONObject summary = data.getJSONObject("summary");
            // summarymsg is a format pattern filled with inviteSuccNum. For example, "Invited %s
            // friends" with "3" gives "Invited 3 friends", and a pattern with no placeholder
            // simply ignores the count.
            title.setText(String.format(summary.getString("summarymsg"), summary.getString("inviteSuccNum")));
            String serverId = InviteManager.getServerId();
            // The code label shows the server id followed by the game id in two colours, set on
            // the main thread by ColoredTextUpdater. If either id is blank, the label keeps its
            // layout text.
            String gameId = InviteManager.getGameId();
            /* Post a runnable in the MainLoop */
            ThreadUtil2.runOnMainThread(new ColoredTextUpdater(serverId, gameId, inviteCodeText));

            String tips = data.optString("tips", "tips");

            if (shared_button != null) {
                // Only types 0 and 1 change the button label; any other type keeps the label from
                // the layout.
                switch (type) {
                case 0:
                    shared_button.setText("邀请");
                    break;
                case 1:
                    shared_button.setText("召回");
                    break;
                }

            }

            if (shared_button != null) {
                // These four keys are read up front, so a payload missing any of them fails the
                // whole view even though they are only used when the button is tapped.
                final String shared_tips = data.getString("shared_tips");
                final String dppage_tips = data.getString("dppage_tips");
                final String dppage_content = data.getString("dppage_content");
                final String dpvalue = data.getString("dpvalue");

                // For type 0 or 1 a tap opens PatchSignDialog with the matching target name and
                // flow type. For any other type the tap does nothing.
                shared_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PatchSignDialog.PatchSignCallback patchCallback = new PatchSignDialog.PatchSignCallback() {
                            @Override
                            public void onShow() {
                            }

                            @Override
                            public void onFinish() {
                                DialogHelper.dismissTop();
                            }

                            @Override
                            public void onShareResult(boolean succ) {
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onError(Exception ex) {
                                // When offline, the generic network error text is shown; otherwise
                                // the confirm dialog shows the exception's own message.
                                if (!NetUtil.isNetworkAvailable(context)) {
                                    DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout",
                                            "witchsplay_confirm_dialog_invite"), ResourceUtil2.getString(context,
                                            "witchsplay_txt_tips_network_error", ""), null);
                                } else {
                                    DialogHelper.showConfirm(context, ResourceUtil2.getResourceId(context, "layout",
                                            "witchsplay_confirm_dialog_invite"), ex.getMessage(), null);
                                }
                            }

                            @Override
                            public void onBuildParams(List<NameValuePair> nvps) {
                                // Tags the outgoing request with from=invite or from=recall; other
                                // types add no from parameter.
                                switch (type) {
                                case 0:
                                    nvps.add(new BasicNameValuePair("from", "invite"));
                                    break;
                                case 1:
                                    nvps.add(new BasicNameValuePair("from", "recall"));
                                    break;
                                }

                            }
                        };

                        switch (type) {
                        case 0:
                            PatchSignDialog.builder().setType(0).setSharedTips(shared_tips)
                                    .setDpValue(dpvalue).setTarget("invite_target").setDpPageTips(dppage_tips)
                                    .setDpPageContent(dppage_content).setCallback(patchCallback).show(context);
                            break;
                        case 1:
                            PatchSignDialog.builder().setType(1).setSharedTips(shared_tips)
                                    .setDpValue(dpvalue).setTarget("recall_target").setDpPageTips(dppage_tips)
                                    .setDpPageContent(dppage_content).setCallback(patchCallback).show(context);
                            break;
                        }

                    }
                });
            }

            final List<TaskInfo> taskItems = new ArrayList<TaskInfo>();
            // Each entry of items becomes one TaskInfo, in server order, which is also the row
            // order. An empty array gives an empty list.
            JSONArray tasks = data.getJSONArray("items");
            LogUtil.d("djtest--" + tasks.toString());
            int length = tasks.length();
            for (int i = 0; i < length; i++) {
                JSONObject value = (JSONObject) tasks.get(i);
                LogUtil.d("djtest--" + value.toString());
                taskItems.add(new TaskInfo(value));
            }
            LogUtil.d("djtest--finish --1");
            ListView listView = (ListView) root.findViewById(ResourceUtil2.getResourceId(context, "id",
                    "lv_witchsplay_achievement"));
            AchievementAdapter taskAdapter = new AchievementAdapter(taskItems, listView.getContext());
            // shareValue is the role id with dpvalue appended directly, e.g. "1001" and "x9" give
            // "1001x9".
            taskAdapter.shareValue = InviteManager.getRoleId() + data.getString("dpvalue");
            taskAdapter.tipsText = data.getString("dppage_tips");
            taskAdapter.contentText = data.getString("dppage_content");
            listView.setAdapter(taskAdapter);
        } catch (Exception e) {
            root = null;
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            DialogHelper.dismissLoading();
        }

        return root;
    }

    /**
     * Runs on a new thread, so it must not touch views. Results reach the callback on the main
     * thread through deliverSuccess or deliverFailure, and type is sent as the flag parameter.
     */
    public static void requestData(final Context context, final int type, final ResultCallback callback) {
        ThreadUtil2.runInNewThread(new Runnable() {
            @Override
            public void run() {
                UrlConfig.fbinviteAchievementUrl();
                List<Header> headers = HeaderManager.instance.getHeaders();
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("cpid", PaySdkConfig.getInstance(context).getCpidForLog()));
                nvps.add(new BasicNameValuePair("gameid", PaySdkConfig.getInstance(context).getGameIdForLog()));
                nvps.add(new BasicNameValuePair("gameuid", SyvolorAccountManager.getInstance(context)
                        .getCurrentAccount().getGameUid()));
                // timestamp is the current time in milliseconds, written as a decimal string.
                nvps.add(new BasicNameValuePair("timestamp", "" + System.currentTimeMillis()));
                nvps.add(new BasicNameValuePair("flag", "" + type));
                nvps.add(new BasicNameValuePair("sessionToken", SyvolorAccountManager.getInstance(context)
                        .getCurrentAccount().getSessionToken()));
                nvps.add(new BasicNameValuePair("serverid", SyvolorAccountManager.getInstance(context)
                        .getCurrentServerID(context)));
                nvps.add(new BasicNameValuePair("servername", SyvolorAccountManager.getInstance(context)
                        .getCurrentServerName(context)));
                nvps.add(new BasicNameValuePair("roleid", SyvolorAccountManager.getInstance(context)
                        .getCurrentRoleIDUseGameUidInplace(context)));
                nvps.add(new BasicNameValuePair("rolename", SyvolorAccountManager.getInstance(context)
                        .getCurrentRoleName(context)));
                nvps.add(new BasicNameValuePair("rolelevel", SyvolorAccountManager.getInstance(context)
                        .getCurrentRoleLevel(context)));
                String key = "YOUR_SIGN_KEY";
                SignUtils.signParams(nvps, new BasicNameValuePair("key", key));
                // The request is made once with no cache, so a failed or empty response is
                // reported right away instead of retried.
                String response = HttpRequestBuilder.create(context, UrlConfig.achievementDataUrl(), nvps, headers)
                        .setRetry(false).setCache(false).execute();
                // With a null callback the response is still fetched but discarded.
                if (callback != null) {
                    Log.d("djtest", "zzdf:" + response);
                    Log.d("djtest", "zzdf:" + response);
                    // The expected body is {"state":{"code":int,"msg":string},"data":{...}}. An
                    // empty response maps to the localized network error, code 0 delivers data,
                    // any other code delivers state.msg, and malformed JSON or missing keys
                    // deliver the exception text.
                    if (TextUtils.isEmpty(response)) {
                        deliverFailure(callback,
                                ResourceUtil2.getString(context, "witchsplay_txt_tips_network_error", ""));
                    } else {
                        JSONObject root;
                        try {
                            root = new JSONObject(response);
                            int code = root.getJSONObject("state").getInt("code");
                            if (code == 0) {
                                JSONObject data = root.getJSONObject("data");
                                deliverSuccess(callback, data);
                            } else {
                                deliverFailure(callback, root.getJSONObject("state").getString("msg"));
                            }
                        } catch (Exception ex) {
                            deliverFailure(callback, ex.toString());
                        }
                    }

                }

            }
        });
    }

    /**
     * Posts to the main thread so onError can update views. A null callback is only logged.
     */
    public static void deliverFailure(final ResultCallback callback, final String error) {
        if (callback != null) {
            ThreadUtil2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onError(error);
                }
            });
        } else {
            Log.d("djtest", "call back null");
        }
    }

    /**
     * Makes the same main-thread hop as deliverFailure, passing the data object unchanged to
     * onSuccess.
     */
    public static void deliverSuccess(final ResultCallback callback, final JSONObject data) {
        if (callback != null) {
            ThreadUtil2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(data);
                }
            });
        } else {
            Log.d("djtest", "call back null");
        }
    }

    /**
     * Reports the outcome of a reward claim made by InviteSubmitTask: onSuccess carries no
     * payload, while onError carries the server code and message.
     */
    interface ActionCallback {
        void onSuccess();

        void onError(int code, String error);
    }

    /**
     * Binds one TaskInfo per row. getItem returns null and getItemId returns 0, so row data is
     * reached only through items.
     */
    static final class AchievementAdapter extends BaseAdapter {
        Context context;
        List<TaskInfo> items;
        /**
         * These three fields are assigned by buildView after construction.
         */
        String shareValue;
        String tipsText;
        String contentText;

        public AchievementAdapter(List<TaskInfo> ts, Context context) {
            this.items = ts;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list shows as empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TaskInfo item = items.get(position);
            TaskView holder;
            // A new row gets a TaskView holder stored as the view's tag, and a recycled row gets
            // its holder back from that tag. This way the resource lookups below run once per
            // inflated row.
            if (convertView == null) {
                holder = TaskView.create();
                LogUtil.d("getView-1");
                // Inflate and bind the row views only once per holder
                if (holder.root == null) {
                    holder.root = ResourceUtils.inflateLayout(context, ResourceUtil2.getResourceId(context, "layout",
                            "witchsplay_achievement_system_list_item"), null);
                    holder.titleText = (TextView) holder.root.findViewById(ResourceUtil2.getResourceId(context, "id",
                            "tv_syvolor_facebook_achievement_left"));
                    holder.descText = (TextView) holder.root.findViewById(ResourceUtil2.getResourceId(context, "id",
                            "tv_syvolor_facebook_achievement_left_2"));
                    holder.clearLayout = holder.root.findViewById(ResourceUtil2.getResourceId(context, "id",
                            "ll_syvolor_facebook_achievement_clear"));
                    holder.mainLayout = (LinearLayout) holder.root.findViewById(ResourceUtil2.getResourceId(context,
                            "id", "ll_syvolor_facebook_achievement_main"));
                    holder.hintIcon1 = (ImageView) holder.root.findViewById(ResourceUtil2.getResourceId(context, "id",
                            "iv_syvolor_facebook_achievement_1"));
                    holder.hintIcon2 = (ImageView) holder.root.findViewById(ResourceUtil2.getResourceId(context, "id",
                            "iv_syvolor_facebook_achievement_2"));
                    holder.hintIcon3 = (ImageView) holder.root.findViewById(ResourceUtil2.getResourceId(context, "id",
                            "iv_syvolor_facebook_achievement_3"));
                    holder.clearIcon = (ImageView) holder.root.findViewById(ResourceUtil2.getResourceId(context, "id",
                            "iv_syvolor_facebook_achievement_clear"));
                    holder.progressText = (TextView) holder.root.findViewById(ResourceUtil2.getResourceId(context,
                            "id", "tv_syvolor_facebook_achievement_progress"));
                    holder.progressBar = (ProgressBar) holder.root.findViewById(ResourceUtil2.getResourceId(context,
                            "id", "pb_syvolor_facebook_achievement_progress"));
                    holder.secondProgressBar = (ProgressBar) holder.root.findViewById(ResourceUtil2.getResourceId(
                            context, "id", "pb_syvolor_facebook_achievement_progress2"));
                    holder.leftArrow = (ImageView) holder.root.findViewById(ResourceUtil2.getResourceId(context, "id",
                            "ib_syvolor_facebook_achievement_two"));
                    holder.rightArrow = (ImageView) holder.root.findViewById(ResourceUtil2.getResourceId(context, "id",
                            "ib_syvolor_facebook_achievement_one"));
                    holder.hintIcons = new ArrayList<>();
                    holder.hintIcons.add(holder.hintIcon1);
                    holder.hintIcons.add(holder.hintIcon2);
                    holder.hintIcons.add(holder.hintIcon3);
                    holder.normalBackground = ResourceUtils.getDrawable(context, ResourceUtil2.getResourceId(context,
                            "drawable", "witchsplay_fb_daily_task_listitem_conner"));
                    holder.gettableBackground = ResourceUtils.getDrawable(context, ResourceUtil2.getResourceId(context,
                            "drawable", "witchsplay_fb_daily_task_listitem_getable_conner"));
                    holder.clearBackground = ResourceUtils.getDrawable(context, ResourceUtil2.getResourceId(context,
                            "drawable", "witchsplay_fb_daily_invite_list_item_clear_bg_coner"));
                }
                LogUtil.d("getView-2");
                convertView = holder.root;
                convertView.setTag(holder);
            } else {
                holder = (TaskView) convertView.getTag();
            }

            // The progress text is playNum/reqNum, e.g. 3 and 5 give "3/5". Both bars use reqNum
            // as max and playNum as primary and secondary progress, so a task at 3 of 5 fills 60%.
            int current = item.playNum;
            int target = item.reqNum;
            holder.progressText.setText(current + "/" + target);
            holder.progressBar.setMax(target);
            holder.progressBar.setProgress(current);
            holder.progressBar.setSecondaryProgress(current);

            // The second bar may be absent from the layout, hence the null check.
            if (holder.secondProgressBar != null) {
                holder.secondProgressBar.setMax(target);
                holder.secondProgressBar.setProgress(current);
                holder.secondProgressBar.setSecondaryProgress(current);
            }

            // Listeners are replaced on every bind, because a recycled row would otherwise keep
            // the handlers of the item it showed before.
            convertView.setOnClickListener(new InviteClickListener(item, context, holder));

            String awardString = item.awardMsg;
            // Text is reset only when it differs, which avoids a relayout when a row is rebound to
            // the same item.
            if (holder.titleText != null) {
                String old = holder.titleText.getText().toString();
                if (!old.equals(awardString)) {
                    holder.titleText.setText(awardString);
                }
            }

            String descString = item.ruleMsg;
            if (holder.descText != null) {
                String old = holder.descText.getText().toString();
                if (!old.equals(descString)) {
                    holder.descText.setText(descString);
                }
            }

            String target_string = null;
            // Reads the static actionType of the last shown dialog. Any value other than 0 or 1
            // leaves the target null.
            switch (actionType) {
            case 0:
                target_string = "invite_target";
                break;
            case 1:
                target_string = "recall_target";
                break;
            }

            // The right arrow opens the share-link dialog for this task. The left arrow runs the
            // Facebook invite and then a share, using the item's share title and content with
            // dpValue as the link.
            holder.rightArrow.setOnClickListener(new InviteTargetClickListener(item.dpPageTips, item.dpPageContent,
                    item.dpValue, item.taskId, target_string, context));

            holder.leftArrow.setOnClickListener(new ShareClickListener(context, item.fbShareTitle, item.fbShareContent,
                    item.dpValue));

            // Applies the item's status to the row; InviteClickListener later moves a claimed item
            // to status 2.
            holder.setState(item.status);

            // Up to three award icons are shown, one per slot, and extra award items are ignored.
            // Each slot is hidden, tagged with its URL, then loaded, so a recycled row that was
            // retagged with a new URL ignores a late icon for the old one.
            if (item.awardItems != null) {
                ImageView firstStar = holder.hintIcon1;
                ImageView secondStar = holder.hintIcon2;
                ImageView thirdStar = holder.hintIcon3;

                holder.hideFirstHint();
                if (item.awardItems.size() > 0) {
                    String iconUrl = item.awardItems.get(0).iconUrl;
                    if (!StringUtil.isBlank(iconUrl) && displayOptions != null) {
                        firstStar.setTag(iconUrl);
                        ImageLoader.getInstance().displayImage(iconUrl, firstStar, displayOptions,
                                new TagCheckingImageListener());
                    }
                }

                holder.hideSecondHint();
                if (item.awardItems.size() > 1) {
                    String iconUrl = item.awardItems.get(1).iconUrl;
                    if (!StringUtil.isBlank(iconUrl) && displayOptions != null) {
                        secondStar.setTag(iconUrl);
                        ImageLoader.getInstance().displayImage(iconUrl, secondStar, displayOptions,
                                new TagCheckingImageListener());
                    }
                }

                holder.hideThirdHint();
                if (item.awardItems.size() > 2) {
                    String iconUrl = item.awardItems.get(2).iconUrl;
                    if (!StringUtil.isBlank(iconUrl) && displayOptions != null) {
                        thirdStar.setTag(iconUrl);
                        ImageLoader.getInstance().displayImage(iconUrl, thirdStar, displayOptions,
                                new TagCheckingImageListener());
                    }
                }
            } else {
                holder.hideFirstHint();
                holder.hideSecondHint();
                holder.hideThirdHint();
            }
            return convertView;
        }
    }

    /**
     * Receives the result of requestData; both methods are called on the main thread.
     */
    public interface ResultCallback {
        void onSuccess(JSONObject data);

        void onError(String error);
    }

    /**
     * Holds a row's share-link inputs for ShareLinkDialog. The field names do not follow the
     * constructor parameters: itemId holds dpPageTips, channel holds dpPageContent, code holds
     * dpValue and extra holds the task id.
     */
    static final class InviteTargetClickListener implements View.OnClickListener {
        String itemId;
        String channel;
        String code;
        String extra;

        String action;
        Context context;

        public InviteTargetClickListener(String dpPageTips, String dpPageContent, String dpValue, String taskid,
                String action, Context context) {
            this.itemId = dpPageTips;
            this.channel = dpPageContent;
            this.code = dpValue;
            this.extra = taskid;
            this.action = action;
            this.context = context;

        }

        @Override
        public void onClick(View v) {
            // Passes dpValue, dpPageTips, dpPageContent, the task id and the invite_target or
            // recall_target action, in that order. The result callbacks do nothing.
            ShareLinkDialog.showShareDialog(context, code, itemId, channel, extra, action,
                    new ShareLinkDialog.ShareDialogCallback() {

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onError(Exception ex) {
                        }
                    });

        }

    }

    /**
     * Starts FacebookInvite with a FacebookShareListener. When the invite is sent, that listener
     * shares title and content with url (the item's dpValue) as the link.
     */
    static final class ShareClickListener implements View.OnClickListener {
        Context context;
        String firstText;
        String secondText;
        String thirdText;

        public ShareClickListener(Context context, String title, String content, String url) {
            this.context = context;
            this.firstText = title;
            this.secondText = content;
            this.thirdText = url;
        }

        @Override
        public void onClick(View v) {
            FacebookInvite.getInstance().invite(context,
                    new FacebookShareListener(context, new ShareRequestCallback() {

                    }, this.firstText, this.secondText, this.thirdText));
        }
    }

    /**
     * ImageLoader uses this downloader for network URIs, and each fetch gets its own
     * DefaultHttpClient.
     */
    public static final class HttpImageDownloader extends BaseImageDownloader {
        public HttpClient httpClient;

        public HttpImageDownloader(Context context) {
            super(context);
        }

        @Override
        protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
            HttpClient client = new DefaultHttpClient();
            try {
                HttpResponse response = client.execute(new HttpGet(imageUri));
                HttpEntity entity = response.getEntity();
                // BufferedHttpEntity reads the whole body into memory before returning, so the
                // stream stays readable after the finally block shuts the connection down.
                return new BufferedHttpEntity(entity).getContent();
            } finally {
                client.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Marker type passed to FacebookShareListener; it declares no methods.
     */
    interface ShareRequestCallback {

    }

}
