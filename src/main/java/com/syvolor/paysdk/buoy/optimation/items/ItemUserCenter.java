/*
 * Buoy entry for the account area, always shown, with a badge that signals a pending
 * account-binding prompt. The badge state is never stored; hasRedPoint recomputes it from
 * AskBindManager on each call. That call reads applicationContext, which only initConfiguration
 * sets, so configuration must come before any badge or click logic. A logged-in click shows the
 * bind prompt or opens the main page URL built from the current account, and a logged-out click
 * shows a toast. refreshAskBind lets outside code re-check the badge on the main thread.
 */
package com.syvolor.paysdk.buoy.optimation.items;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.jauker.widget.BadgeView;
import com.stone.endpoints.UrlConfig;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.SyvolorWebViewAccountDialog;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.buoy.optimation.BaseBuoyItem;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.callback.AskBindManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;

import java.util.HashMap;
import java.util.Map;

public class ItemUserCenter extends BaseBuoyItem {
    /**
     * Set only in initConfiguration; hasRedPoint passes it to AskBindManager.
     */
    Context applicationContext;
    BadgeView redPointOnBind;

    public ItemUserCenter(String tag) {
        super(tag);
    }

    @Override
    protected void afterInitView(Context context, View view) {
        // The badge is created once and restyled on every call.
        if (redPointOnBind == null) {
            redPointOnBind = new BadgeView(context);
        }

        redPointOnBind.setTargetView(baseView);
        redPointOnBind.setBackground(50, Color.parseColor("#FF0000"));
        redPointOnBind.setText("");
        redPointOnBind.setTextSize(7);
        redPointOnBind.setPadding(0, 0, 0, 0);
        redPointOnBind.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        // Uses a user-center dimen, not the one the rebate and live chat badges share.
        redPointOnBind.setWidth(ResourceUtils.getDimensionPixelSize(context,
                ResourceUtil2.getResourceId(context, "dimen", "witchsplay_buoy_redpoint_size_detail_user_center")));
        redPointOnBind.setHeight(ResourceUtils.getDimensionPixelSize(context,
                ResourceUtil2.getResourceId(context, "dimen", "witchsplay_buoy_redpoint_size_detail_user_center")));
        // Calls hasRedPoint, so initConfiguration must already have set applicationContext.
        redPointOnBind.setVisibility(hasRedPoint() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initConfiguration(Context context) {
        applicationContext = context.getApplicationContext();
    }


    @Override
    public boolean canShow() {
        return true;
    }

    @Override
    public boolean hasRedPoint() {
        // The badge needs all three: shouldSkipAskBind true, the prompt not yet shown, and
        // shouldShowDialog true; any false hides it.
        AskBindManager.getInstance();
        return AskBindManager.shouldSkipAskBind(applicationContext) &&
                !AskBindManager.getInstance().isShown() &&
                AskBindManager.getInstance().shouldShowDialog(applicationContext);
    }

    @Override
    public void setShowState(Context context, boolean show) {
        if (baseView != null) {
            // When baseView sits in a FrameLayout, the parent is toggled instead.
            View view = baseView.getParent() instanceof FrameLayout ? (View) baseView.getParent() : baseView;
            if (show) {
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                if (redPointOnBind != null) {
                    // Recomputed on every show, so a changed bind state shows up on the next
                    // refresh.
                    if (hasRedPoint()) {
                        redPointOnBind.setVisibility(View.VISIBLE);
                    } else {
                        redPointOnBind.setVisibility(View.GONE);
                    }
                }
            } else {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                if (redPointOnBind != null) {
                    redPointOnBind.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hides only the badge; the next setShowState with true recomputes it and may show it again.
     */
    private void hidePoint(Context context) {
        if (baseView != null) {
            if (redPointOnBind != null) {
                redPointOnBind.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onItemClick(Context context) {
        try {
            // Unlike the other items, a failure here ends the click, with no report and nothing
            // opened.
            BuoyViewManager.getInstance().closeDetail();
        } catch (Exception e) {
            return;
        }

        Map<String, Object> mainpageEvent = new HashMap<String, Object>();
        mainpageEvent.put("from", "buoy_item");
        AnalyticsReporter.getInstance().reportEvent(context, "SDK_open_user_center", mainpageEvent);
        LogUtil.d("buoy item to usercenter");
        if (SdkCallbackManager.isLoggedIn()) {
            // A pending bind prompt takes priority over the main page, and the badge is hidden
            // right after the prompt shows.
            if (hasRedPoint()) {
                AskBindManager.getInstance().showAskBindDialog(context);
                hidePoint(context);
            } else {
                // Expects a current account whenever SdkCallbackManager reports a login.
                String gameuid = SyvolorAccountManager.getInstance(context).getCurrentAccount().getGameUid();
                String sessiontoken = SyvolorAccountManager.getInstance(context).getCurrentAccount().getSessionToken();
                String puid = FingerInfo.getFinger(context).getUid(context);

                // Concatenated without encoding; for example, gameuid "42", token "abc" and puid
                // "p1" give mainPageUrl()+"?from=android-sdk&gameuid=42&sessiontoken=abc&puid=p1".
                String mainpageUrl = UrlConfig.mainPageUrl() + "?from=android-sdk&gameuid=" + gameuid + "&sessiontoken=" + sessiontoken + "&puid=" + puid;
                if (SyvolorConfig.isAllViewInDialog(context)) {

                    // In dialog mode, context must be an Activity, or this cast throws
                    // ClassCastException.
                    SyvolorWebViewAccountDialog.show((Activity) context, mainpageUrl);
                } else {
                    GamiWebviewActivity.startWebPage(context, mainpageUrl, 3993, true, null);
                }
            }
        } else {
            // The message comes from the string resource witchsplay_buoy_should_login_first, with
            // an empty default.
            ToastUtil.showLongAtCenter(ResourceUtil2.getString(context, "witchsplay_buoy_should_login_first", ""), context);
        }

    }

    private void refreshRedPoint(final Context context) {
        // Runs through ThreadUtil2 on the main thread with show=true, so it also makes the item
        // itself visible, not only the badge.
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                setShowState(context, true);
            }
        });
    }

    public static void refreshAskBind(Context context) {
        try {
            // Tag lookup; any exception, including a failed cast, is swallowed.
            BaseBuoyItem item = BuoyViewManager.getInstance().getItem("witchsplay_buoy_detail_window_usercenter");
            if (item != null) {
                ((ItemUserCenter) item).refreshRedPoint(context);
            }
        } catch (Exception e) {
        }
    }
}
