/*
 * Buoy entry for the help center, shown when the help center flag is on in config. A click closes
 * the detail panel and opens the customer service screen with service type 1.
 */
package com.syvolor.paysdk.buoy.optimation.items;

import android.content.Context;
import android.view.View;

import com.lanvevex.paysdk.CustomerServiceActivity;
import com.syvolor.paysdk.buoy.optimation.BaseBuoyItem;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.config.SyvolorConfig;

public class ItemHelpCenter extends BaseBuoyItem{
        boolean canShow =false;

        public ItemHelpCenter(String tag) {
                super(tag);
        }

        @Override
        protected void afterInitView(Context context, View view) {

        }

        @Override
        public void initConfiguration(Context context) {
                // Cached at configuration time; canShow() returns it without re-reading config.
                this.canShow = SyvolorConfig.getIsOpenHelpCenter(context);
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
                if (show){
                        baseView.setVisibility(View.VISIBLE);
                }else{
                        baseView.setVisibility(View.GONE);
                }
        }

        @Override
        public void onItemClick(Context context) {
                try {
                        // Swallowed so the service screen still opens if closing the panel fails.
                        BuoyViewManager.getInstance().closeDetail();
                } catch (Exception e) {
                }
                // Service type 1 with empty extra arguments; the fan-page item's debug path uses
                // type 3 for the same screen.
                CustomerServiceActivity.openService(context, 1, "", "");

        }

}
