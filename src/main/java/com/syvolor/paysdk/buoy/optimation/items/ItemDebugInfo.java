/*
 * Debug-info entry whose visibility follows the persisted log-enabled flag. hitOpenState counts
 * rapid hits, fed by HideTipsView.setCrossed; ten quick hits call reverseDebugInfoState, which
 * flips the stored flag through the registered instance when SyvolorConfig allows debug info.
 * Clicking the entry closes the detail panel and opens DebugInfoActivity.
 */
package com.syvolor.paysdk.buoy.optimation.items;

import android.content.Context;
import android.view.View;

import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.debugInfo.DebugInfoActivity;
import com.syvolor.debugInfo.DebugInfoStore;
import com.syvolor.paysdk.buoy.optimation.BaseBuoyItem;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.config.SyvolorConfig;

public class ItemDebugInfo extends BaseBuoyItem {
    /**
     * Static, so hitOpenState can count without an instance; canShow is also static and therefore
     * shared by every instance.
     */
    static boolean canShow = false;
    static long lastHitTime = 0;
    static int continueHitTimes = 0;

    public ItemDebugInfo(String resId) {
        super(resId);
    }

    @Override
    protected void afterInitView(Context context, View view) {

    }

    @Override
    protected void initConfiguration(Context context) {
        canShow = DebugInfoStore.isLastStartLogEnabled(context);
    }

    @Override
    public boolean canShow() {
        return canShow;
    }

    @Override
    public boolean hasRedPoint() {
        return false;
    }

    @Override
    public void setShowState(Context context, boolean show) {
        if (show) {
            this.baseView.setVisibility(View.VISIBLE);
        } else {
            this.baseView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onItemClick(Context context) {
        try {
            BuoyViewManager.getInstance().closeDetail();
        } catch (Exception e) {
        }

        DebugInfoActivity.show(context);
    }

    /**
     * Throws when the manager is not initialised or the registered item is missing or of another
     * type. The new value is the inverse of the stored flag, not of canShow.
     */
    public static void reverseDebugInfoState(Context context) throws Exception{
        ItemDebugInfo itemDebugController = null;

        try {
            BaseBuoyItem item = BuoyViewManager.getInstance().getItem("witchsplay_buoy_detail_window_debug_info");
            if (null != item && item instanceof ItemDebugInfo) {
                itemDebugController = (ItemDebugInfo) item;
            } else {
                throw new Exception("setDebugInfoState getItemController error ");
            }
        } catch (Exception e) {
            throw e;
        }

        itemDebugController.doSetDebugInfoState(context, !DebugInfoStore.isLastStartLogEnabled(context));
    }

    private void doSetDebugInfoState(Context context, boolean open) {

        // When config forbids debug info, nothing changes and no toast appears.
        if (SyvolorConfig.canShowDebugInfo(context)) {
            if (open) {
                // Opening sets the log level to 0; closing leaves the level as it is.
                LogUtil.setLevel(0);
            }

            canShow = open;
            DebugInfoStore.setLastStartLogEnabled(open, context);
            setShowState(context, canShow);

            try {
                BuoyViewManager.getInstance().onResume(context);
            } catch (Exception e) {
            }

            ToastUtil.showShortAtCenter("DebugInfo change to " + open, context);
        }
    }

    /**
     * A call within 1000 ms of the previous one increments the counter; a longer gap resets it to
     * 0. Because lastHitTime starts at 0, the first call always resets, so the toggle fires on the
     * 11th call in a quick run, when the counter reaches 10. Further quick calls push the counter
     * past 10 and do not fire again until a pause resets it.
     */
    public static void hitOpenState(Context context) {
        long curTime = System.currentTimeMillis();
        long dur = 1000;

        if(dur > curTime - lastHitTime) {
            if(10L == (++continueHitTimes)) {
                try {
                    reverseDebugInfoState(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            continueHitTimes = 0;
        }

        lastHitTime = curTime;
    }
}
