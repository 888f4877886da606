/*
 * Wraps Firebase Analytics event logging behind the SyvolorConfig.isUserFA switch. Each public
 * event method first sends a standard Firebase event, such as "login" or "add_to_cart", through
 * FirebaseAnalytics. It then sends a matching prefixed event through logEvent, which always writes
 * to LogUtil and forwards to AnalyticsReporter only when SyvolorConfig.isLogFA is set. initialize
 * creates the default FirebaseApp that the later FirebaseAnalytics.getInstance calls rely on.
 */
package com.syvolor.firebase;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lanvevex.common.util.LogUtil;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.config.SyvolorConfig;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalyticsHelper {
    /**
     * Namespaces mirrored event names, so for example "login" becomes "Firebase_Analytics_login".
     */
    private static String withPrefix(String eventName) {
        return "Firebase_Analytics_" + eventName;
    }

    /**
     * A null params map is logged as the text "null" and passed on unchanged. Any exception from
     * the config check or the reporter is swallowed, so a reporting failure never reaches the
     * caller.
     */
    public static void logEvent(Context context, String event, @Nullable Map<String, Object> params) {
        event = withPrefix(event);
        LogUtil.d(event + "\nparams: " + (params == null ? "null" : params.toString()));
        try {
            if (SyvolorConfig.isLogFA(context)) {
                AnalyticsReporter.getInstance().reportEvent(context, event, params);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Does nothing when isUserFA is false. In that case FirebaseApp is not initialized here.
     */
    public static void initialize(Context context) {
        if (SyvolorConfig.isUserFA(context)) {
                FirebaseApp.initializeApp(context);
                logEvent(context, "init", null);
        }
    }

    public static void logAppOpen(Context context) {
        if (SyvolorConfig.isUserFA(context)) {
            FirebaseAnalytics.getInstance(context).logEvent("app_open", null);
            logEvent(context, "appOpen", null);
        }
    }

    public static void logLogin(Context context) {
        if (SyvolorConfig.isUserFA(context)) {
            // Stays empty when the login type is anything other than 0, 1 or 2.
            String type = "";
            try {
                // Account type: 0 = regular account, 1 = guest, 2 = Facebook
                switch (SyvolorAccountManager.getInstance(context).getCurrentAccount().getLoginType()) {
                    case 0:
                        type = "account";
                        break;
                    case 1:
                        type = "guest";
                        break;
                    case 2:
                        type = "fb";
                        break;
                }
                if (!SyvolorConfig.isUserFA(context)) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("method", type);
                FirebaseAnalytics.getInstance(context).logEvent("login", bundle);
            } catch (Exception e) {
                try {
                    // Capacity 2 with load factor 1.0 holds two entries before any resize.
                    Map<String, Object> map = new HashMap(2, 1.0f);
                    map.put("errorMsg", e.getMessage());
                    logEvent(context, "loginFailed", map);
                } catch (Exception unused) {
                }
                return;
            }
            try {
                // Runs only after the Firebase "login" event succeeded, and carries the same type
                // string.
                Map<String, Object> map2 = new HashMap(2, 1.0f);
                map2.put("type", type);
                logEvent(context, "login", map2);
            } catch (Exception unused2) {
            }
        }
    }

    public static void logAddToCart(Context context, double price, String currencyCode, String budgetID) {
        if (SyvolorConfig.isUserFA(context)) {
            Bundle bundle = new Bundle();
            bundle.putDouble("price", price);
            bundle.putString("currency", currencyCode);
            // The budget ID is sent as Firebase's transaction_id.
            bundle.putString("transaction_id", budgetID);
            FirebaseAnalytics.getInstance(context).logEvent("add_to_cart", bundle);
            // The mirrored event carries no price or currency.
            logEvent(context, "addToCart", null);
        }
    }

    public static void logBeginCheckout(Context context, double price, String currencyCode, String budgetID) {
        if (SyvolorConfig.isUserFA(context)) {
            Bundle bundle = new Bundle();
            bundle.putDouble("price", price);
            bundle.putString("currency", currencyCode);
            bundle.putString("transaction_id", budgetID);
            FirebaseAnalytics.getInstance(context).logEvent("begin_checkout", bundle);
            logEvent(context, "beginCheckout", null);
        }
    }

    public static void logPurchase(Context context, double price, String currencyCode) {
        if (SyvolorConfig.isUserFA(context)) {
            Bundle bundle = new Bundle();
            bundle.putDouble("price", price);
            bundle.putString("currency", currencyCode);
            // Unlike the cart and checkout events, purchase sends no transaction_id.
            FirebaseAnalytics.getInstance(context).logEvent("ecommerce_purchase", bundle);
            logEvent(context, "purchase", null);
        }
    }
}
