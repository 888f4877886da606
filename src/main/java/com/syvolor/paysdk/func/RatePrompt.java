package com.syvolor.paysdk.func;

import android.app.Activity;

import com.lanvevex.common.util.LauncherUtil;
import com.syvolor.paysdk.view.DialogAskToRate;

/**
 * Offers the rate dialog once the game has been launched on enough days and enough times.
 */
public final class RatePrompt {
    private RatePrompt() {
    }

    public static void showIfDue(Activity activity, int daysUntilPrompt, int launchesUntilPrompt) {
        if (activity == null) {
            return;
        }
        if (LauncherUtil.getLauncherDayCount(activity) >= daysUntilPrompt
                && LauncherUtil.getLauncherCount(activity) >= launchesUntilPrompt) {
            DialogAskToRate.showDialogWhenLoginIfSuitable(activity, false, false);
        }
    }
}
