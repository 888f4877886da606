/*
 * Buoy entry driven by one configured string from getBuoyPaypointUrl, which the click handler uses
 * as an Android package name. If that package is not installed, the click opens its store listing
 * on the main thread. Otherwise it launches the package's start activity. A blank value hides the
 * item.
 */
package com.syvolor.paysdk.buoy.optimation.items;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanvevex.common.system.AppMarket;
import com.lanvevex.common.util.IntentUtil;
import com.lanvevex.common.system.PackageUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.syvolor.paysdk.buoy.optimation.BaseBuoyItem;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.config.SyvolorConfig;

public class ItemJPoint extends BaseBuoyItem{
        boolean canShow =false;

        public ItemJPoint(String tag) {
                super(tag);
        }

        @Override
        protected void afterInitView(Context context, View view) {

        }

        @Override
        public void initConfiguration(Context context) {
                // A null or blank configured value hides the item.
                this.canShow= !StringUtil.isBlank(SyvolorConfig.getBuoyPaypointUrl(context));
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
        public void onItemClick(final Context context) {
                try {
                        // Swallowed so the launch or store step below still runs.
                        BuoyViewManager.getInstance().closeDetail();
                } catch (Exception e) {
                }
                // Although it comes from a URL getter, this value is passed as a package name to
                // every call below.
                final String url = SyvolorConfig.getBuoyPaypointUrl(context);
                // Not installed: open the store page, otherwise launch the app
                if (PackageUtil2.getInstalledPackageInfo(context, url)==null) {
                        LogUtil.d("BuoyView.573");
                        // openInMarket is run through ThreadUtil2 on the main thread, with
                        // com.android.vending as the target store package. context and url are
                        // final so the anonymous Runnable can capture them.
                        ThreadUtil2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                        AppMarket.openInMarket(context, url, "com.android.vending", false);
                                }
                        });
                        LogUtil.d("BuoyView.583");
                } else {
                        // A null intent means no launch activity was found for the package, and
                        // then the click does nothing.
                        Intent point = IntentUtil.getIntentForStartActivityByPackagename(context, url);
                        if(point!=null) {
                                point.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Starting from the application context is why NEW_TASK is set
                                // just above.
                                context.getApplicationContext().startActivity(point);
                        }
                }
        }


}
