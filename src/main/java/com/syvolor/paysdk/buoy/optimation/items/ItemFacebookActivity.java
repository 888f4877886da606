/*
 * Detail-window entry that opens the daily-activity invite dialog. Its visibility comes from a
 * config switch, and it shows a red badge until the first click. The seen flag is stored in a
 * private SharedPreferences file, so the badge stays gone across restarts. Badge setup reads
 * canShow and hasShowed, so it reflects whatever initConfiguration loaded before it ran.
 */
package com.syvolor.paysdk.buoy.optimation.items;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvevex.common.system.ResourceUtil2;
import com.jauker.widget.BadgeView;
import com.syvolor.x.activity.daily.DailyActivityDialog;
import com.syvolor.paysdk.buoy.optimation.BaseBuoyItem;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.ResourceUtils;

public class ItemFacebookActivity extends BaseBuoyItem {
    static final String PREF = "fb_activity_preference";
    static final String KEY_STATE = "fb_activity_showed";

    /**
     * Created only in afterInitView and only while the activity is unseen; otherwise it stays
     * null, which is why setShowState and onItemClick check it.
     */
    BadgeView redPointOnFBActivity;

    boolean canShow = false;
    boolean hasShowed = false;
    String TAG = "ItemFacebookActivity";

    public ItemFacebookActivity(String resId) {
        super(resId);
    }

    @Override
    public void initConfiguration(Context context) {
        canShow = SyvolorConfig.isFBActivityOpen(context);

        SharedPreferences sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // Defaults to false when the key is absent, so a fresh install shows the badge.
        hasShowed = sp.getBoolean(KEY_STATE, false);

        Log.d(TAG, "canShow=" + canShow);

    }

    @Override
    protected void afterInitView(Context context, View view) {
        // Once the activity has been seen, the badge is never built.
        if (!hasShowed) {
            if (null == redPointOnFBActivity) {
                redPointOnFBActivity = new BadgeView(context);
            }

            redPointOnFBActivity.setTargetView(baseView);
            redPointOnFBActivity.setBackground(50, Color.parseColor("#FF0000"));
            redPointOnFBActivity.setText("");
            redPointOnFBActivity.setTextSize(7);
            redPointOnFBActivity.setPadding(0, 0, 0, 0);
            redPointOnFBActivity.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
            // Width and height come from the same dimension, so the badge is square.
            redPointOnFBActivity.setWidth(ResourceUtils.getDimensionPixelSize(context, ResourceUtil2.getResourceId(context, "dimen", "witchsplay_buoy_redpoint_size_detail_gm")));
            redPointOnFBActivity.setHeight(ResourceUtils.getDimensionPixelSize(context, ResourceUtil2.getResourceId(context, "dimen", "witchsplay_buoy_redpoint_size_detail_gm")));

            // The badge is visible only when the entry itself is enabled.
            if (canShow && !hasShowed) {
                redPointOnFBActivity.setVisibility(View.VISIBLE);
            } else {
                redPointOnFBActivity.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean canShow() {
        return canShow;
    }

    @Override
    public boolean hasRedPoint() {
        // The non-short-circuit & on booleans gives the same result as &&.
        return canShow & (!hasShowed);
    }

    @Override
    public void setShowState(Context context, boolean show) {
        if (null != baseView) {
            View showedView;

            // When the item view sits in a FrameLayout, the container is toggled instead, so the
            // whole wrapper appears or disappears with the entry.
            if (baseView.getParent() instanceof FrameLayout) {
                showedView = (View) baseView.getParent();
            } else {
                showedView = baseView;
            }

            if (show) {
                showedView.setVisibility(View.VISIBLE);
                if (null != redPointOnFBActivity) {
                    // Showing brings the badge back only while the activity is still unseen;
                    // hiding always hides it.
                    if (!hasShowed) {
                        redPointOnFBActivity.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                showedView.setVisibility(View.GONE);
                if (null != redPointOnFBActivity) {
                    redPointOnFBActivity.setVisibility(View.GONE);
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

        if (null != redPointOnFBActivity) {
            redPointOnFBActivity.setVisibility(View.GONE);
        }

        // Only the first click writes the flag; commit writes it synchronously before the
        // in-memory flag is set.
        if (!hasShowed) {
            SharedPreferences sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_STATE, true);
            editor.commit();
            hasShowed = true;
        }

        try {
            // Runs after the seen flag is saved and set, then asks the manager to refresh the
            // control's red point.
            BuoyViewManager.getInstance().collapse();
        } catch (Exception e) {
        }

        // Only an Activity context opens the invite dialog; any other context just clears the
        // badge.
        if (context instanceof Activity) {
            DailyActivityDialog.getInstance().showInvite(context);
        }
    }
}
