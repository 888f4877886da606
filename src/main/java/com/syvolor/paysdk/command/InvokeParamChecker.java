/*
 * Checks that an InvokeParam carries the arguments its flag needs. It returns false for any flag
 * other than 1 to 5. Flags 2 and 4 need no arguments.
 */
package com.syvolor.paysdk.command;

import android.app.Activity;

import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.GamiInterstitialVideoCallback;
import com.lanvevex.paysdk.interfaces.GamiRewardVideoCallback;

public final class InvokeParamChecker {
    public static boolean isParamValid(InvokeParam param) {
        boolean result = true;
        // The param itself must be non-null, since getFlag is called on it with no check.
        switch (param.getFlag()){
            case 1:
                if (param.getParams() == null || param.getParams().length != 1 || !(param.getParam(0) instanceof GamiRewardVideoCallback)) {
                    result = false;
                }
                break;
            case 5:
                // The entries must come in this order. For example, {activity, "id", callback}
                // passes, while {"id", activity, callback} or a two-entry array fails.
                if (param.getParams() == null || param.getParams().length != 3 || !(param.getParam(0) instanceof Activity) || !(param.getParam(1) instanceof String) || !(param.getParam(2) instanceof GamiInterstitialVideoCallback)) {
                    result = false;
                }
                break;
            case 2:
                break;
            case 3:
                // This only checks that the one entry is a String, so an empty string still
                // passes.
                if (param.getParams() == null || param.getParams().length != 1 || !(param.getParam(0) instanceof String)) {
                    result = false;
                }
                break;
            case 4:
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
}
