/*
 * Runs the daily-activity dialog. One shared instance inflates the layout and builds four tab
 * pages keyed by type. It then fetches the tab menu from the server on a worker thread and selects
 * a page when the reply arrives. It serves as the DailyView for every page, so pages drive the
 * shared loading overlay, refresh control and message dialogs through it; overlay, refresh and
 * page-visibility changes are posted to the main thread. destroy() releases the pages and drops
 * every reference, and the next showWithType rebuilds everything.
 */
package com.syvolor.activity.invitation;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevex.common.system.NetUtil;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.stone.endpoints.UrlConfig;
import com.syvolor.activity.checkin.CheckInPage;
import com.syvolor.activity.checkin.PatchSignDialog;
import com.syvolor.activity.daily.DailyConvertPage;
import com.syvolor.activity.invite.InviteFriendPage;
import com.syvolor.activity.invite2.RecallFriendPage;
import com.syvolor.paysdk.DialogHelper;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.util.SignUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DailyActivityManager implements DailyView {
    /**
     * Pages keyed by label type. The same key is used as the tag on each page's content view
     * inside contentContainer.
     */
    Map<String, BasePage> pages;
    Dialog dialog;
    Button closeButton;
    ViewGroup contentContainer = null;
    ListView menuList;
    TextView titleView;
    View loadingView;
    View refreshView;

    MenuAdapter menuAdapter;
    Context context;
    /**
     * The page whose view is on screen. showPageView and hidePageView ignore every other page.
     */
    BasePage currentPage;

    /**
     * Requested tab type. When it is blank, the server's showIndex decides which tab opens.
     */
    String tabType = "";

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * initialization guarantees this happens only once.
     */
    private static final class SingletonHolder {
        public static DailyActivityManager instance = new DailyActivityManager();
    }

    public static DailyActivityManager getInstance() {
        return SingletonHolder.instance;
    }

    public final void show(Context context) {
        showWithType(context, "");
    }

    private DailyActivityManager() {
    }

    /**
     * Creates fresh pages and views on every call. The menu and the first selected page arrive
     * later, from loadLabels.
     */
    public final void showWithType(Context context, String tabType) {
        PatchSignDialog.reset();
        this.context = context;
        this.tabType = tabType;
        this.pages = new HashMap<>();
        this.pages.put("signin", new CheckInPage(this));
        this.pages.put("invite", new InviteFriendPage(this));
        this.pages.put("recall", new RecallFriendPage(this));
        this.pages.put("exchange", new DailyConvertPage(this));
        // Views are looked up by resource name at run time. If the close button or loading view id
        // is missing from the layout, the listener calls below fail.
        ViewGroup content =
                (ViewGroup) ResourceUtils.inflateLayout(context, ResourceUtil2
                        .getResourceId(context, "layout", "witchsplay_daily_activity"), null);
        menuList = (ListView) content.findViewById(ResourceUtil2
                .getResourceId(context, "id", "witchsplay_menu_list"));
        contentContainer = (ViewGroup) content.findViewById(ResourceUtil2
                .getResourceId(context, "id", "witchsplay_daily_activity_content"));
        titleView = (TextView) content.findViewById(ResourceUtil2
                .getResourceId(context, "id", "witchsplay_daily_activity_title"));
        closeButton = (Button) content.findViewById(ResourceUtil2
                .getResourceId(context, "id", "witchsplay_activity_sign_btn_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DailyActivityManager.this.destroy();
            }
        });
        loadingView = content.findViewById(ResourceUtil2
                .getResourceId(context, "id", "witchsplay_socail_activity_loading_view"));
        refreshView = content.findViewById(ResourceUtil2
                .getResourceId(context, "id", "witchsplay_socail_activity_refresh_view"));
        // swallows clicks so they do not reach the page below the loading overlay
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

            }
        });
        this.dialog = DialogHelper.createViewDialog(content, context);
        // Not cancelable, so touching outside the dialog does not close it. Ending the session
        // goes through destroy().
        this.dialog.setCancelable(false);
        // consumes the first back key press so the dialog stays open
        this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialogInterface, int keyCode,
                                       KeyEvent event) {
                // 4 is KeyEvent.KEYCODE_BACK. Only the initial press is consumed, so key repeats
                // and all other keys return false and get default handling.
                return (keyCode == 4 && event.getRepeatCount() == 0);
            }
        });
        loadLabels(context);
    }

    final void loadLabels(final Context appContext) {
        // The loading dialog is dismissed in both result callbacks. The error path can call this
        // method again to retry.
        DialogHelper.showLoading(appContext);
        ThreadUtil2.runInNewThread(new Runnable() {
            @Override
            public final void run() {
                // Every value comes from the current account and role. The complete list is then
                // signed together with a key pair by signParams.
                List<NameValuePair> params = new ArrayList<>();
                String serverId = SyvolorAccountManager.getInstance(appContext)
                        .getCurrentServerID(appContext);
                String gameUid = SyvolorAccountManager.getInstance(appContext)
                        .getCurrentGameUid(appContext);
                String sessionToken = SyvolorAccountManager.getInstance(appContext)
                        .getCurrentAccount().getSessionToken();

                String serverName =
                        SyvolorAccountManager.getInstance(appContext).getCurrentServerName(appContext);
                String roleId = SyvolorAccountManager.getInstance(appContext)
                        .getCurrentRoleIDUseGameUidInplace(appContext);
                String roleName =
                        SyvolorAccountManager.getInstance(appContext).getCurrentRoleName(appContext);
                String roleLevel =
                        SyvolorAccountManager.getInstance(appContext).getCurrentRoleLevel(appContext);
                params.add(new BasicNameValuePair("serverid", serverId));
                params.add(new BasicNameValuePair("gameuid", gameUid));
                params.add(new BasicNameValuePair("sessionToken", sessionToken));
                params.add(new BasicNameValuePair("servername", serverName));
                params.add(new BasicNameValuePair("roleid", roleId));
                params.add(new BasicNameValuePair("rolename", roleName));
                params.add(new BasicNameValuePair("rolelevel", roleLevel));
                SignUtils.signParams(params, new BasicNameValuePair("key", "YOUR_SIGN_KEY"));

                List<Header> headers = HeaderManager.instance.getHeaders();

                // Retry and caching are turned off, so each call makes exactly one fresh request.
                // UI work in the success path is posted to the main thread.
                SignUtils.parseResponse(HttpRequestBuilder
                        .create(appContext, UrlConfig.dailyActivityMenuUrl(), params, headers)
                        .setRetryEnabled(false)
                        .setCacheEnabled(false)
                        .execute(), new SignUtils.ResultCallback() {
                    @Override
                    public final void onSuccess(String result) {
                        DialogHelper.dismissLoading();
                        try {
                            JSONObject json = new JSONObject(result);
                            // title, labels and showIndex are required. getString, getJSONArray
                            // and getInt throw JSONException when a field is missing, which lands
                            // in the catch below.
                            String title = json.getString("title");
                            JSONArray arrayMenus = json.getJSONArray("labels");
                            int length = arrayMenus.length();
                            List<DailyActivityManager.TabLabel> labels = new ArrayList<>();
                            for (int i = 0; i < length; i++) {
                                JSONObject obj = arrayMenus.getJSONObject(i);
                                DailyActivityManager.TabLabel tabLabel =
                                        new DailyActivityManager.TabLabel();
                                tabLabel.name = obj.getString("name");
                                tabLabel.type = obj.getString("type");
                                labels.add(tabLabel);
                            }
                            int index = json.getInt("showIndex");
                            final int showIndex;
                            if (labels.size() > 0) {
                                // An index at or past the end falls back to the first label. For
                                // example, showIndex 5 with 3 labels selects label 0.
                                if (index < labels.size()) {
                                    showIndex = index;
                                } else {
                                    showIndex = 0;
                                }

                                if (StringUtil.isBlank(tabType)) {
                                    labels.get(showIndex).selected = true;
                                } else {
                                    for (int i = 0; i < labels.size(); i++) {
                                        DailyActivityManager.TabLabel tabLabel = labels.get(i);
                                        if (tabLabel.type.equals(tabType)) {
                                            tabLabel.selected = true;
                                        }
                                    }
                                }
                            } else {
                                // With no labels, the index is kept only so the final variable is
                                // assigned. No page is selected below.
                                showIndex = index;
                            }

                            // These three fields are required as well, and they are stored before
                            // the page selection is posted.
                            InviteManager.setGameId(json.getString("invitecode"));
                            InviteManager.setServerId(json.getString("hintmsg"));
                            InviteManager.setRoleId(json.getString("basedplink"));

                            ThreadUtil2.runOnMainThread(new Runnable() {
                                @Override
                                public final void run() {

                                    // A later successful load reuses the adapter and swaps its
                                    // items. Otherwise the adapter is created, but only when
                                    // menuList exists.
                                    if (menuList != null && menuAdapter != null) {
                                        menuAdapter.setItems(labels);
                                    } else if (menuList != null) {
                                        menuAdapter = new MenuAdapter(appContext, labels);
                                        menuList.setAdapter(menuAdapter);
                                    }
                                    if (titleView != null)
                                        titleView.setText(title);
                                    // If destroy() ran before this block executes, menuList and
                                    // titleView are null and selectPage finds no pages, so the
                                    // block only hides the loading overlay.
                                    if (labels.size() > 0) {
                                        if (StringUtil.isBlank(tabType)) {
                                            selectPage(labels.get(showIndex).type);
                                        } else {
                                            selectPage(tabType);
                                        }
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Without a network, the localized network-error text replaces the
                            // parser message. In both cases the session is then torn down.
                            if (!NetUtil.isNetworkAvailable(context)) {
                                showMessage(ResourceUtil2
                                        .getString(context, "witchsplay_txt_tips_network_error", ""));
                            } else {
                                showMessage(e.getMessage());
                            }
                            DailyActivityManager.this.destroy();
                        }
                    }

                    @Override
                    public final void onError(String result, int ret, String msg) {
                        DialogHelper.dismissLoading();

                        String desc;
                        // A ret of 111 gets the same network-error text as having no network at
                        // all.
                        if (!NetUtil.isNetworkAvailable(context) || ret == 111) {
                            desc = ResourceUtil2.getString(context, "witchsplay_txt_tips_network_error", "");
                        } else {
                            desc = msg;
                        }

                        // Cancel ends the session. Confirm repeats the whole menu request with the
                        // same context.
                        DialogHelper.DialogCallback callback = new DialogHelper.DialogCallback() {
                            @Override
                            public final void onCancel() {
                                destroy();
                            }

                            @Override
                            public final void onConfirm() {
                                loadLabels(appContext);
                            }
                        };

                        DialogHelper.showConfirm(context, ResourceUtil2
                                .getResourceId(context, "layout", "witchsplay_confirm_dialog_refresh"), desc, callback);
                    }
                });
            }
        });
    }

    @Override
    public final void destroy() {
        // Each page gets release() before references are dropped, which requires the pages map
        // built by showWithType. With the views gone, runnables posted later find nulls and do
        // nothing.
        Iterator<Map.Entry<String, BasePage>> iterator = this.pages.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, BasePage> entry = iterator.next();
            if (entry.getValue() != null)
                entry.getValue().release();
        }
        DialogHelper.dismissAll();

        this.dialog = null;
        this.contentContainer = null;
        this.closeButton = null;
        this.pages = null;
        this.context = null;
        this.currentPage = null;
        this.menuList = null;
        this.menuAdapter = null;
        this.titleView = null;
        this.loadingView = null;
        this.refreshView = null;
    }

    public final void selectTab(String type) {
        selectPage(type);
    }

    private void selectPage(String type) {
        if (this.currentPage != null)
            hidePageView(this.currentPage);
        // An unknown type or a destroyed session leaves no current page. The overlay is then
        // hidden so it does not stay on screen.
        this.currentPage = (this.pages != null) ? this.pages.get(type) : null;
        if (this.currentPage == null) {
            hideLoading();
        } else {
            // Restores the overlay to match this page's own loading flag before its view is shown.
            this.currentPage.toggleLoading();
            // Each page view is created once and tagged with its type, which is how this check and
            // findPageView find it later. -1 is MATCH_PARENT for both dimensions.
            if (this.contentContainer.findViewWithTag(type) == null && this.contentContainer != null) {
                View v = this.currentPage.createView();
                this.contentContainer.addView(v, new RelativeLayout.LayoutParams(-1, -1));
                v.setTag(type);
            }
            // update() uses the page's state to choose between a first load, the retry control and
            // the content.
            this.currentPage.update();
        }
    }

    final View findPageView(BasePage page) {
        // Reverse lookup by identity over all entries. With no match, type stays blank and null is
        // returned.
        String type = "";
        if (this.pages != null) {
            for (Map.Entry entry : this.pages.entrySet()) {
                type = (entry.getValue() == page) ? (String) entry.getKey() : type;
            }
            if (!StringUtil.isBlank(type)) {
                return this.contentContainer.findViewWithTag(type);
            }
        }
        return null;
    }

    @Override
    public final Context getContext() {
        return this.context;
    }

    @Override
    public final void hideDialog() {
        // hide() keeps the dialog object, so showDialog() can bring it back.
        if (this.dialog != null)
            this.dialog.hide();
    }

    @Override
    public final void showDialog() {
        if (this.dialog != null)
            this.dialog.show();
    }

    @Override
    public final void showLoading() {
        // Posted to the main thread so callers on any thread can use it. The null check covers a
        // destroy() that ran before the runnable.
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (loadingView != null)
                    loadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public final void hideLoading() {
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public final void showRefresh() {
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (refreshView != null)
                    refreshView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public final void hideRefresh() {
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                // INVISIBLE keeps the refresh control's space in the layout. The loading overlay,
                // in contrast, goes GONE.
                if (refreshView != null)
                    refreshView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public final void showMessage(String message) {
        int dialogLayoutId = ResourceUtil2
                .getResourceId(context, "layout", "witchsplay_daily_activity_confirm_dialog");
        // No callback is passed, so nothing here reacts to the user's choice.
        DialogHelper.showConfirm(this.context, dialogLayoutId, message, null);
    }

    @Override
    public final void showTitledMessage(String message, String title) {
        int dialogLayoutId = ResourceUtil2
                .getResourceId(context, "layout", "witchsplay_daily_activity_confirm_dialog");
        // The title is set on a freshly inflated copy of the layout, which is then handed to
        // showViewConfirm. If that layout has no title view, the message appears without a title.
        View view = ResourceUtils.inflateLayout(context, dialogLayoutId, null);
        TextView tv = (TextView) view
                .findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_activity_title"));
        if (tv != null)
            tv.setText(title);
        DialogHelper.showViewConfirm(context, view, message);
    }

    @Override
    public final void showPageView(final BasePage page) {
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                // Checked when the runnable runs, so a page whose load finishes after the user
                // switched tabs does not reveal its view over the current one.
                if (page == currentPage) {
                    View view = findPageView(page);
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public final void hidePageView(final BasePage page) {
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (page == currentPage) {
                    View view = findPageView(page);
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public final void setRefreshListener(View.OnClickListener listener) {
        // Unlike the visibility changes, this is not posted to the main thread. Each call replaces
        // the earlier listener, so only the latest page's retry stays wired.
        if (this.refreshView != null)
            this.refreshView.setOnClickListener(listener);
    }

    public final void setPageState(int state) {
        if (this.pages != null) {
            // Every page receives the new state, but pages still at -1 keep -1. Only the current
            // page reapplies its state immediately.
            hideRefresh();
            Iterator<Map.Entry<String, BasePage>> iterator = this.pages.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, BasePage> entry = iterator.next();
                (entry.getValue()).setState(state);
            }
            if (this.currentPage != null)
                this.currentPage.reapplyState();
        }
    }

    final class MenuAdapter extends BaseAdapter {
        /**
         * The same list object passed to setItems, not a copy.
         */
        List<DailyActivityManager.TabLabel> items;
        Context context;
        Drawable normalBackground = null;
        Drawable selectedBackground = null;

        MenuAdapter(Context context, List<DailyActivityManager.TabLabel> items) {
            this.context = context;
            if (items != null)
                setItems(items);
        }

        @Override
        public final int getCount() {
            return (this.items == null) ? 0 : this.items.size();
        }

        @Override
        public final Object getItem(int position) {
            // No item object and a constant id are returned. Rows are bound by position directly
            // into items.
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return 0L;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            MenuViewHolder holder;
            View view;
            // Holder reuse: a recycled row keeps its MenuViewHolder in its tag, so the id lookups
            // run only when a row is first inflated.
            if (convertView == null) {
                int layoutId = ResourceUtil2.getResourceId(context, "layout", "witchsplay_activity_daily_list_item");
                view = (ViewGroup) ResourceUtils.inflateLayout(this.context, layoutId, null);
                holder = new MenuViewHolder();
                holder.nameView = (TextView) view
                        .findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_daily_activity_item_name"));
                holder.tagView = view.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_view_tag"));
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (MenuViewHolder) view.getTag();
            }
            final TabLabel label = this.items.get(position);
            // The listener is replaced on every bind, so it captures this row's current position
            // and label.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Clears every other label so exactly one stays selected, redraws the list,
                    // then switches the page.
                    int size = items.size();
                    for (int i = 0; i < size; i++) {
                        DailyActivityManager.TabLabel tabLabel = items.get(i);
                        if (i != position) {
                            tabLabel.selected = false;
                        } else {
                            tabLabel.selected = true;
                        }
                    }
                    notifyDataSetChanged();

                    selectTab(label.type);
                }
            });
            holder.nameView.setText(label.name);
            holder.tagView.setTag(label.type);

            // Both backgrounds are loaded on the first bind and reused for every later row.
            if (normalBackground == null || selectedBackground == null) {
                normalBackground = ResourceUtils.getDrawable(this.context, ResourceUtil2
                        .getResourceId(context, "drawable", "witchsplay_daily_activity_item_bg_normal"));
                selectedBackground = ResourceUtils.getDrawable(this.context, ResourceUtil2
                        .getResourceId(context, "drawable", "witchsplay_daily_activity_item_bg_select"));
            }

            if (label.selected) {
                // Both branches test normalBackground, so if it could not be loaded the row keeps
                // whatever background it already had.
                if (normalBackground != null) {
                    // View.setBackground exists from API 16. Older devices use
                    // setBackgroundDrawable instead.
                    if (Build.VERSION.SDK_INT >= 16) {
                        view.setBackground(selectedBackground);
                    } else {
                        view.setBackgroundDrawable(selectedBackground);
                    }
                }
            } else {
                if (normalBackground != null) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        view.setBackground(normalBackground);
                    } else {
                        view.setBackgroundDrawable(normalBackground);
                    }
                }
            }
            return view;
        }

        public final void setItems(List<DailyActivityManager.TabLabel> items) {
            if (items != null) {
                // Sorted ascending by sortOrder, in place. Collections.sort is stable, so equal
                // values keep the server order; loadLabels leaves sortOrder at 0 for every label.
                Collections.sort(items, new Comparator() {
                    @Override
                    public final int compare(Object object1, Object object2) {
                        DailyActivityManager.TabLabel label1 = (DailyActivityManager.TabLabel) object1;
                        DailyActivityManager.TabLabel label2 = (DailyActivityManager.TabLabel) object2;
                        return label1.sortOrder - label2.sortOrder;
                    }
                });
                this.items = items;
                notifyDataSetChanged();
            }
        }

        final class MenuViewHolder {
            public TextView nameView;
            public View tagView;
        }
    }

    /**
     * One menu entry: name is displayed, type keys into pages, and selected drives the row
     * background.
     */
    final class TabLabel {
        String name;
        String type;
        int sortOrder;
        boolean selected = false;
    }
}
