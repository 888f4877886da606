/*
 * Buoy entry for the rebate feature whose visibility and red badge follow a hit flag pushed in
 * from outside. initConfiguration can only turn canShow on. setHitState, reached through the
 * static setHitedState by tag lookup, overwrites both canShow and redPointState with the hit
 * value, reapplies visibility and refreshes the buoy. A click reopens the rebate through
 * RebateManager and clears the badge.
 */
package com.syvolor.paysdk.buoy.optimation.items;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.LogUtil;
import com.jauker.widget.BadgeView;
import com.syvolor.limit.rebate.RebateManager;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.paysdk.buoy.optimation.BaseBuoyItem;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.config.SyvolorConfig;

public class ItemRebate extends BaseBuoyItem {
    BadgeView redPointOnRebate;
    /**
     * Turned on by config or by a hit; only setHitState can turn it off.
     */
    boolean canShow =false;
    /**
     * True while a rebate hit is pending; a click clears it.
     */
    boolean redPointState=false;

    public ItemRebate(String tag) {
        super(tag);
    }

    @Override
    protected void afterInitView(Context context, View view) {
        // The badge is created once, but each call re-targets it to the current baseView and
        // restyles it.
        if (redPointOnRebate==null) {
            redPointOnRebate = new BadgeView(context);
        }
        redPointOnRebate.setTargetView(baseView);
        redPointOnRebate.setBackground(50, Color.parseColor("#FF0000"));
        redPointOnRebate.setText("");
        redPointOnRebate.setTextSize(7);
        redPointOnRebate.setPadding(0, 0, 0, 0);
        redPointOnRebate.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);

        redPointOnRebate.setWidth(ResourceUtils.getDimensionPixelSize(context,
                ResourceUtil2.getResourceId(context, "dimen","witchsplay_buoy_redpoint_size_detail_gm")));
        redPointOnRebate.setHeight(ResourceUtils.getDimensionPixelSize(context,
                ResourceUtil2.getResourceId(context, "dimen","witchsplay_buoy_redpoint_size_detail_gm")));
        // Visible only when the item may show and a hit is pending.
        redPointOnRebate.setVisibility(this.canShow&&redPointState ?View.VISIBLE:View.GONE);
    }

    @Override
    public void initConfiguration(Context context) {
        // The OR assignment keeps an earlier true. For example, canShow true from setHitState and
        // isRebateOpen false leaves it true.
        this.canShow |=SyvolorConfig.isRebateOpen(context);
    }

    @Override
    public boolean canShow() {
        return this.canShow;
    }

    @Override
    public boolean hasRedPoint() {
        return this.redPointState;
    }

    @Override
    public void setShowState(Context context, boolean show) {
        if (this.baseView!=null) {
            // When baseView sits in a FrameLayout, the parent is toggled instead.
            View view =baseView.getParent() instanceof FrameLayout ?(View)baseView.getParent():baseView;

            if (show) {
                view.setVisibility(View.VISIBLE);
                // The badge is touched only when a hit is pending; this relies on afterInitView
                // having created it by then.
                if (redPointState) {
                    redPointOnRebate.setVisibility(this.canShow&redPointState ?View.VISIBLE:View.GONE);
                }
            } else {
                view.setVisibility(View.GONE);
                if(redPointOnRebate!=null) {
                    redPointOnRebate.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onItemClick(Context context) {
        try {
            BuoyViewManager.getInstance().closeDetail();
        } catch (Exception e) {
        }
        // Reopens the rebate before clearing the badge state.
        RebateManager.getInstance().reopen();
        // Clears only the badge state; canShow is untouched, so the item stays visible.
        redPointState=false;
        if (redPointOnRebate!=null){
            redPointOnRebate.setVisibility(View.GONE);
        }
        try {
            BuoyViewManager.getInstance().collapse();
        } catch (Exception e) {
        }
    }


    /**
     * Tag lookup; any exception, including a failed cast, is swallowed after logging the requested
     * state.
     */
    public static void setHitedState(Context context,boolean isHit){
        LogUtil.d("setHitedState "+isHit);
        try {
            BaseBuoyItem item = BuoyViewManager.getInstance().getItem("witchsplay_buoy_detail_window_rebate");
            if (item != null) {
                ((ItemRebate) item).setHitState(context, isHit);
            }
        }catch (Exception e){}
    }

    private void setHitState(Context context,boolean isHit) {
        redPointState=isHit;
        // The hit value also decides visibility, so false hides the whole item even if config
        // enabled it.
        this.canShow=redPointState;
        setShowState(context,canShow);

        try {
            BuoyViewManager.getInstance().collapse();
            // Collapses, then calls onResume with the same context; both share one try, so
            // onResume is skipped if collapse throws.
            BuoyViewManager.getInstance().onResume(context);
        } catch (Exception e) {
        }
    }
}
