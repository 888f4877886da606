/*
 * Detail-window entry for bind help. Its visibility is the config switch read in
 * initConfiguration. A click closes the detail panel, then opens the bind-help URL for a logged-in
 * user, either in the account dialog or in the web view activity depending on config. A user who
 * is not logged in only gets a toast.
 */
package com.syvolor.paysdk.buoy.optimation.items;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.SyvolorWebViewAccountDialog;
import com.syvolor.paysdk.buoy.optimation.BaseBuoyItem;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.config.SyvolorConfig;

public class ItemBindHelp extends BaseBuoyItem {

    boolean canShow = false;

    public ItemBindHelp(String resId) {
        super(resId);
    }

    @Override
    public void initConfiguration(Context context) {
        // Read only when initConfiguration runs; config changes after that are not seen until it
        // is called again.
        this.canShow = SyvolorConfig.getIsOpenBindHelpCenter(context);
    }

    @Override
    protected void afterInitView(Context context, View view) {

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
            BuoyViewManager.getInstance().closeDetail();
        } catch (Exception e) {
        }

        // The login check comes first; without it no page opens.
        if (SdkCallbackManager.isLoggedIn()) {
            if (SyvolorConfig.isAllViewInDialog(context)) {
                // Dialog mode casts the context to Activity, so this path needs an Activity
                // context.
                SyvolorWebViewAccountDialog.show((Activity) context, UrlConfig.bindHelpUrl());
            } else {
                GamiWebviewActivity.startWebPage(context, UrlConfig.bindHelpUrl(), 3993, true, null);
            }
        } else {
            ToastUtil.showLongAtCenter(ResourceUtil2.getString(context,"witchsplay_buoy_should_login_first", ""), context);
        }
    }
}
