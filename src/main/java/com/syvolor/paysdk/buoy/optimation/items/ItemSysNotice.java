/*
 * Buoy entry for the system notice page, shown when the announcement page flag is enabled in
 * config. A click closes the detail panel and reports an SDK_open_sys_notice event tagged as from
 * the buoy item. It then opens the notice screen on PayFlow's current activity.
 */
package com.syvolor.paysdk.buoy.optimation.items;

import android.content.Context;
import android.view.View;

import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.SyvolorSysNoticeActivity;
import com.syvolor.paysdk.buoy.optimation.BaseBuoyItem;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.func.PayFlow;

import java.util.HashMap;
import java.util.Map;

public class ItemSysNotice extends BaseBuoyItem{
        boolean canShow=false;

        public ItemSysNotice(String tag) {
                super(tag);
        }

        @Override
        protected void afterInitView(Context context, View view) {

        }

        @Override
        public void initConfiguration(Context context) {
                // Cached at configuration time and returned by canShow().
                this.canShow = SyvolorConfig.getEnableannouncepage(context);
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
                        baseView.setVisibility(View.VISIBLE);
                } else {
                        baseView.setVisibility(View.GONE);
                }
        }

        @Override
        public void onItemClick(Context context) {
            try {
                // Swallowed so the report and the notice still go ahead.
                BuoyViewManager.getInstance().closeDetail();
            }catch (Exception e){}
            //report Notice
            Map<String, Object> noticeEvent = new HashMap<String, Object>();
            noticeEvent.put("from", "buoy_item");
            AnalyticsReporter.getInstance().reportEvent(context, "SDK_open_sys_notice", noticeEvent);
            // Uses PayFlow.currentActivity rather than the click context; the passed context
            // serves only the analytics report.
            SyvolorSysNoticeActivity.show(PayFlow.currentActivity);
        }

}
