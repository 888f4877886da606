/*
 * Buoy entry for the gift card list, shown when the gift card center flag is enabled in config. A
 * click closes the detail panel and opens a web page. The page's query carries the log cpid, the
 * game id and the app's package name.
 */
package com.syvolor.paysdk.buoy.optimation.items;

import android.content.Context;
import android.view.View;

import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.buoy.optimation.BaseBuoyItem;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.config.SyvolorConfig;

public class ItemGiftCardCenter extends BaseBuoyItem{
        boolean canShow =false;
        public ItemGiftCardCenter(String tag) {
                super(tag);
        }

        @Override
        protected void afterInitView(Context context, View view) {

        }

        @Override
        public void initConfiguration(Context context) {
                // Read once per initConfiguration; canShow() returns this cached value until the
                // next call.
                this.canShow = SyvolorConfig.getBuoyGiftcardcenterEnabled(context);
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
                        // Swallowed so the web page opens even if closing the panel fails.
                        BuoyViewManager.getInstance().closeDetail();
                } catch (Exception e) {
                }
                String cpid= PaySdkConfig.getInstance(context).getCpidForLog();
                String gameid= PaySdkConfig.getInstance(context).getGameIdForLog();
                String pn = context.getPackageName();
                // Values are concatenated without URL encoding, so the base URL must not already
                // carry a query string. For example, cpid "12", gameid "7" and package "com.x"
                // give giftcardListUrl()+"?cpid=12&gameid=7&pn=com.x".
                GamiWebviewActivity.startWebPage(context, UrlConfig.giftcardListUrl()+
                        "?cpid="+cpid+"&gameid="+gameid+"&pn="+pn, 3993,true,null);
        }

}
