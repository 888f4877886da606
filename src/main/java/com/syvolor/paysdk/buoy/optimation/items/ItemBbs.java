/*
 * Detail-window entry that opens the forum URL from SyvolorConfig in the shared web view dialog.
 * It starts hidden, because initConfiguration sets nothing. setHitedState finds the registered
 * instance through BuoyViewManager and shows it only when the caller's flag, the config switch and
 * a non-blank URL all hold. A click closes the detail panel, loads the page and installs a client
 * whose only action is an error toast.
 */
package com.syvolor.paysdk.buoy.optimation.items;

import android.content.Context;
import android.view.View;

import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.interfaces.GameWebViewClient;
import com.lanvevex.paysdk.interfaces.JavaScriptResult;
import com.syvolor.paysdk.buoy.optimation.BaseBuoyItem;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.view.GameWebViewDialog;

public class ItemBbs extends BaseBuoyItem {

    boolean canShow = false;

    /**
     * Package-private; the factory reaches it through reflection with setAccessible.
     */
    ItemBbs(String resId) {
        super(resId);
    }

    @Override
    public void initConfiguration(Context context) {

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
        // GONE, not INVISIBLE, so a hidden entry takes no space in the detail layout.
        if (show) {
            baseView.setVisibility(View.VISIBLE);
        } else {
            baseView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(final Context context) {
        try {
            // If the manager is not initialised, the exception is dropped and the page still
            // opens.
            BuoyViewManager.getInstance().closeDetail();
        } catch (Exception e) {

        }
        String bbsUrl = SyvolorConfig.getBuoyBbsUrl(context);

        GameWebViewDialog.getInstance(context).showUrl(bbsUrl);

        GameWebViewDialog.getInstance(context).setClient(new GameWebViewClient() {
            @Override
            public void onWebViewLoadingStart(String currentUrl) {

            }

            @Override
            public void onWebViewLoadingFinish(String currentUrl) {

            }

            @Override
            public void onWebViewError(String error, Exception e) {
                // The only client callback with behaviour: any load error shows the failure
                // string, with an empty default, as a short centred toast.
                ToastUtil.showShortAtCenter(ResourceUtil2.getString(context,"witchsplay_service_failed",""),context);
            }

            @Override
            public void onJavaScriptCall(String callParams, String methodName, JavaScriptResult jsResult) {

            }

            @Override
            public void onClose(String currentUrl) {

            }
        });
    }

    @Override
    protected void afterInitView(Context context, View view) {
    }

    private void setState(Context context, boolean canOpen) {
        boolean canBbs = SyvolorConfig.getBuoyBbsEnabled(context);
        boolean hasUrl = !StringUtil.isBlank(SyvolorConfig.getBuoyBbsUrl(context));

        // All three must hold. For example, canOpen true and the switch on but a blank URL still
        // gives canShow false and a hidden entry.
        canShow = canOpen && canBbs && hasUrl;
        LogUtil.d("ActivityOnRoleLoadedCmd.invoke 6 amd canshow" + canShow);
        setShowState(context, canShow);

        try {
            // The manager's onResume only dismisses the control while a payment runs; failures
            // from getInstance are dropped.
            BuoyViewManager.getInstance().onResume(context);
        } catch (Exception e) {

        }
    }

    /**
     * Static entry point; it does nothing when the manager is not initialised or no item is
     * registered under the name, and it assumes the registered item is an ItemBbs.
     */
    public static void setHitedState(Context context, boolean canOpen) {
        try {
            BaseBuoyItem bufferedItem = BuoyViewManager.getInstance().getItem("witchsplay_buoy_detail_window_bbs");
            if (null != bufferedItem) {
                ((ItemBbs) bufferedItem).setState(context, canOpen);
            }
        } catch (Exception e) {

        }
    }
}
