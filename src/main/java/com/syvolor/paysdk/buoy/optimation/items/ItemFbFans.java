/*
 * Buoy menu entry that opens a configured fan page, shown only when that URL is not blank.
 * initConfiguration caches the visibility decision in canShow, and canShow() returns that cached
 * value. A click hands off to the static openFBFans, so other code can open the page without an
 * item instance. openFBFans tries the installed Facebook app through a deep link and falls back to
 * the in-app web page.
 */
package com.syvolor.paysdk.buoy.optimation.items;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.lanvevex.common.GamiDebugConfig;
import com.lanvevex.common.system.PackageUtil2;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.CustomerServiceActivity;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.syvolor.paysdk.buoy.optimation.BaseBuoyItem;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.config.SyvolorConfig;

public class ItemFbFans extends BaseBuoyItem {

    /**
     * Stays false until initConfiguration runs, so the item is hidden if configuration was never
     * loaded.
     */
    boolean canShow=false;

    public ItemFbFans(String tag) {
        super(tag);
    }



    @Override
    protected void afterInitView(Context context, View view) {

    }

    @Override
    public void initConfiguration(Context context) {
        // A null or blank URL hides the item; the same getter is read again at click time.
        this.canShow= !StringUtil.isBlank(SyvolorConfig.getBuoyFacebookFansUrl(context));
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
        // Expects baseView to exist already, because this override does no null check.
        if (show){
           baseView.setVisibility(View.VISIBLE);
        }else{
            baseView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onItemClick(Context context) {
        openFBFans(context);
    }

    public static void openFBFans(Context context) {
        try {
            // Errors from closing the detail panel are swallowed so the page still opens.
            BuoyViewManager.getInstance().closeDetail();
        } catch (Exception e) {
        }

        // A non-empty debug value under "injectfblikeobj" sends the click to the customer service
        // screen with type 3 instead of the fan page.
        String s = GamiDebugConfig.getDebugConfig(context, "injectfblikeobj", null);
        if (!TextUtils.isEmpty(s)) {
            CustomerServiceActivity.openService(context, 3,"","");
        } else {

            String appName = "com.facebook.katana";
            // Whether the package is installed decides between the app deep link and the web page.
            PackageInfo installedPackageInfo = PackageUtil2.getInstalledPackageInfo(context, appName);
            String url = SyvolorConfig.getBuoyFacebookFansUrl(context);
            Exception e = null;
            if (installedPackageInfo != null) {
                try {
                    Intent like = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("fb://facewebmodal/f?href=" + url));
                    // NEW_TASK lets startActivity work when context is not an Activity.
                    like.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(like);
                } catch (Exception e2) {
                    // Keeps the failure so the fallback below runs, for example when no activity
                    // accepts the fb scheme.
                    e=e2;
                }
            }
            // Fall back to the web page when the Facebook app is missing or could not be opened
            if (installedPackageInfo == null || e != null) {
                GamiWebviewActivity.startWebPage(context,url, 3993,true,null);
            }
        }
    }

}
