/*
 * Buoy entry for live chat that keeps an unread counter and shows it in a red badge. The count is
 * stored in the private preferences file livechat_preference under livechat_num. initConfiguration
 * loads it, and setLiveChatRP rewrites it, updates the badge and collapses the buoy. Static
 * helpers find the live instance by tag through BuoyViewManager, so outside code can set or
 * increment the count. A click resets the count to zero, reports an event and opens chat in a
 * dialog or an activity, depending on config.
 */
package com.syvolor.paysdk.buoy.optimation.items;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.jauker.widget.BadgeView;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.BaseWebDialog;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.paysdk.buoy.optimation.BaseBuoyItem;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.config.SyvolorConfig;

import java.util.HashMap;
import java.util.Map;

public class ItemLiveChat extends BaseBuoyItem {
    /**
     * Preference file and key are shared by initConfiguration and setLiveChatRP; renaming either
     * loses stored counts.
     */
    static final String PREF="livechat_preference";
    static final String KEY_NUM="livechat_num";
    /**
     * Mirror of the stored unread count; the badge is only visible while it is above zero.
     */
    int livechatCount = 0;
    boolean canShow =false;
    /**
     * Created in afterInitView only when the item may show; otherwise it stays null, which is why
     * every use checks it.
     */
    BadgeView redPointOnLiveChat;
    public ItemLiveChat(String tag) {
        super(tag);
    }

    @Override
    protected void afterInitView(Context context, View view) {
       //add redpoint view
        if (this.canShow && redPointOnLiveChat==null) {
            redPointOnLiveChat = new BadgeView(context);
            redPointOnLiveChat.setTargetView(baseView);
            redPointOnLiveChat.setBackground(50, Color.parseColor("#FF0000"));
            redPointOnLiveChat.setTextSize(7);
            redPointOnLiveChat.setPadding(0, 0, 0, 0);
            redPointOnLiveChat.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);

            // Width and height read the same dimen resource, so the badge is square.
            redPointOnLiveChat.setWidth(ResourceUtils.getDimensionPixelSize(context,
                    ResourceUtil2.getResourceId(context, "dimen","witchsplay_buoy_redpoint_size_detail_gm")));
            redPointOnLiveChat.setHeight(ResourceUtils.getDimensionPixelSize(context,
                    ResourceUtil2.getResourceId(context, "dimen","witchsplay_buoy_redpoint_size_detail_gm")));
            // Shows the loaded count; for example, 3 stored gives a visible "3", and 0 keeps the
            // badge hidden.
            redPointOnLiveChat.setText(String.valueOf(livechatCount));
            if (livechatCount > 0) {
                redPointOnLiveChat.setVisibility(View.VISIBLE);
            } else {
                redPointOnLiveChat.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initConfiguration(Context context) {
        this.canShow = SyvolorConfig.isLiveChatOpen(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        livechatCount = sharedPreferences.getInt(KEY_NUM, 0);
    }

    @Override
    public boolean canShow() {
        return canShow;
    }

    @Override
    public void setShowState(Context context, boolean show) {
        if (this.baseView!=null) {
            // When baseView sits in a FrameLayout, the parent is toggled so the wrapper hides with
            // it.
            View view =baseView.getParent() instanceof FrameLayout ?(View)baseView.getParent():baseView;

            if (show) {
                view.setVisibility(View.VISIBLE);
                // Showing reveals the badge only for a positive count; hiding always hides it.
                if (redPointOnLiveChat != null && livechatCount > 0) {
                    redPointOnLiveChat.setVisibility(View.VISIBLE);
                }
            } else {
                view.setVisibility(View.GONE);
                if(redPointOnLiveChat!=null) {
                    redPointOnLiveChat.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onItemClick(Context context) {
        // Clearing first stores zero before the panel closes or chat opens.
        setLiveChatRP(context,0);
        try {
            BuoyViewManager.getInstance().closeDetail();
            // Both calls share one try, so if closeDetail throws, collapse is skipped.
            BuoyViewManager.getInstance().collapse();
        } catch (Exception e) {
        }

        //report open
        Map<String, Object> livechatEvent = new HashMap<String, Object>();
        livechatEvent.put("from", "buoy_item");
        AnalyticsReporter.getInstance().reportEvent(context, "SDK_open_live_chat", livechatEvent);

        // Config picks BaseWebDialog over the web view activity.
        if(SyvolorConfig.isLivechat_show_in_dialog(context)) {
                BaseWebDialog.show(context);
        } else {
                GamiWebviewActivity.startLiveChat(context);
        }
    }

    @Override
    public boolean hasRedPoint() {
        return livechatCount>0;
    }

    /**
     * Looks the item up by tag and sets the count. The cast assumes that tag belongs to an
     * ItemLiveChat; any exception, including a failed cast, is swallowed.
     */
    public static void setLiveChatReadPointNum(Context context,int livechatNum) {
        try {
            BaseBuoyItem item = BuoyViewManager.getInstance().getItem("witchsplay_buoy_detail_window_livechat");
            if (item!=null){
                ((ItemLiveChat)item).setLiveChatRP(context,livechatNum);
            }
        }catch (Exception e){}
    }

    /**
     * Same tag lookup as above, but increments the count by one.
     */
    public static void addShowRedPointCountAndRender(Context context){
        try {
            BaseBuoyItem item = BuoyViewManager.getInstance().getItem("witchsplay_buoy_detail_window_livechat");
            if (item!=null){
                ((ItemLiveChat)item).addLiveChatCount(context);
            }
        }catch (Exception e){}
    }

    public void addLiveChatCount(Context context) {
        // For example, a count of 2 becomes 3, which is stored and shown as "3".
        livechatCount++;
        setLiveChatRP(context,livechatCount);
    }

    public void setLiveChatRP(Context context,int livechatCount) {
        // The parameter shadows the field; this copies it in before saving.
        this.livechatCount = livechatCount;
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_NUM, livechatCount);
        // commit writes synchronously, so the new count is on disk before the badge updates.
        editor.commit();
        if (redPointOnLiveChat != null) {
            // Only zero hides the badge; any other value, even negative, is shown as text.
            if (livechatCount != 0) {
                redPointOnLiveChat.setText(livechatCount + "");
                redPointOnLiveChat.setVisibility(View.VISIBLE);
            } else {
                redPointOnLiveChat.setVisibility(View.GONE);
            }
        }
        try {
            // Every count change collapses the buoy; failures are ignored.
            BuoyViewManager.getInstance().collapse();
        } catch (Exception e) {
        }
    }
}
