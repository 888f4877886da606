package com.syvolor.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 应用商店跳转工具类.
 */
public class MarketUtil {

    /**
     * Store package names; the per-store goto methods below match each resolved activity's package
     * against these, ignoring case.
     */
    static final String MARKET_WDJ = "com.wandoujia.phoenix2";
    static final String MARKET_360 = "com.qihoo.appstore";
    static final String MARKET_91 = "com.dragon.android.pandaspace";
    static final String MARKET_YYB = "com.tencent.android.qqdownloader";
    static final String MARKET_VENDING = "com.android.vending";
    static final String MARKET_BAIDU = "com.baidu.appsearch";

    /**
     * Comparator results for gotoMarket: negative sorts the first argument earlier, positive sorts
     * it later. They are not final, so assigning other values changes gotoMarket's order.
     */
    public static int A_BEFORE_B = -1;
    public static int A_AFTER_B = 1;

    public static List<Intent> getMarkAppList(Context context, String apk_pkgName) {
        List<Intent> marketIntents = new ArrayList<Intent>();
        if (context != null) {
            PackageManager pManager = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + apk_pkgName));
            // Flags 0 applies no MATCH_DEFAULT_ONLY filter, so activities without the DEFAULT
            // category are returned too.
            List<ResolveInfo> resolveInfos = pManager.queryIntentActivities(intent, 0);
            for (int i = 0, N = resolveInfos.size(); i < N; i++) {
                ResolveInfo rInfo = resolveInfos.get(i);
                String pkgName = rInfo.activityInfo.packageName;
                String className = rInfo.activityInfo.name;
                // A fresh intent per resolved activity; reusing one object would leave every list
                // entry pointing at the last component set.
                final Intent item = new Intent(Intent.ACTION_VIEW);
                item.setData(Uri.parse("market://details?id=" + apk_pkgName));
                item.setClassName(pkgName, className);
                marketIntents.add(item);
            }
        }

        return marketIntents;
    }

    /**
     * Starts the first activity of market_package that resolves the details URI for apk_pkgName;
     * setPackage limits the query to that one store. The result is 0 whether or not anything was
     * started, and a failing startActivity is only logged.
     */
    public static int gotoPrefMarket(Context appContext, String apk_pkgName, String market_package) {
        List<Intent> marketIntents = new ArrayList<Intent>();
        PackageManager pManager = appContext.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(market_package);
        intent.setData(Uri.parse("market://details?id=" + apk_pkgName));
        List<ResolveInfo> resolveInfos = pManager.queryIntentActivities(intent, 0);
        for (int i = 0, N = resolveInfos.size(); i < N; i++) {
            ResolveInfo rInfo = resolveInfos.get(i);
            String pkgName = rInfo.activityInfo.packageName;
            String className = rInfo.activityInfo.name;
            final Intent item = new Intent(Intent.ACTION_VIEW);
            item.setData(Uri.parse("market://details?id=" + apk_pkgName));
            item.setClassName(pkgName, className);
            marketIntents.add(item);
        }

        // At least one activity of market_package must handle the URI. On an empty list nothing
        // is started.
        if (marketIntents.isEmpty()) {
            return 0;
        }
        // When the store has several matching activities, the first in query order is used.
        Intent startIntent = marketIntents.get(0);
        try {
            // NEW_TASK lets the launch work from a non-Activity context such as the application
            // context; setFlags also clears any other flags on the intent.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String uri_String=startIntent.toUri(0);
            LogUtil.e(uri_String);
            appContext.startActivity(startIntent);

        } catch (Exception e) {
            // The log prefix is the top frame of a new Throwable, which is this method's class,
            // name and line.
            LogUtil.e(new Throwable().getStackTrace()[0].toString() + " Exception ", e);
        }


        return 0;
    }

    public static List<Intent> getEnableSearchMarkets(Context context, String queryString) {
        List<Intent> marketIntents = new ArrayList<Intent>();
        if (context != null) {
            PackageManager pManager = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://search?q=" + Uri.encode(queryString)));
            List<ResolveInfo> resolveInfos = pManager.queryIntentActivities(intent, 0);
            for (int i = 0, N = resolveInfos.size(); i < N; i++) {
                ResolveInfo rInfo = resolveInfos.get(i);
                String pkgName = rInfo.activityInfo.packageName;
                String className = rInfo.activityInfo.name;
                final Intent item = new Intent(Intent.ACTION_VIEW);
                item.setData(Uri.parse("market://search?q=" + Uri.encode(queryString)));
                item.setClassName(pkgName, className);
                marketIntents.add(item);
            }
        }

        return marketIntents;
    }

    /**
     * Opens apk_pkgName's details page in the best-ranked store. Returns 1 when no activity
     * resolves the URI; otherwise returns 0, even if startActivity throws. market_name may be
     * null: equalsIgnoreCase(null) is false, so the preferred-store branches never match and
     * ranking falls through to the self-package and score rules.
     */
    public static int gotoMarket(final Context appContext, String apk_pkgName, final String market_name, final boolean isRate) {
        List<Intent> markets = getMarkAppList(appContext, apk_pkgName);
        int size = markets.size();
        if (size <= 0) {
            return 1;
        } else {
            // The calling app can itself appear among the resolved activities; comparing against
            // its package lets every other store beat it.
            final String selfPkg = appContext.getPackageName();
            // Rules in order: the same package ties at 0, market_name wins, selfPkg loses. In
            // rating mode a flagged store loses to an unflagged one; otherwise the lower
            // valueofPkg score wins.
            Comparator cwjComparator = new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    int ret = -1;
                    final Intent a_intent = (Intent) lhs;
                    final Intent b_intent = (Intent) rhs;
                    String apkPgName = a_intent.getComponent().getPackageName();
                    String bpkPgName = b_intent.getComponent().getPackageName();
                    int avaulue = valueofPkg(appContext, apkPgName);
                    int bvaulue = valueofPkg(appContext, bpkPgName);

                    // Two activities of the same store compare equal, and Collections.sort is
                    // stable, so their query order is kept.
                    if (apkPgName.equalsIgnoreCase(bpkPgName)) {
                        ret = 0;
                    } else if (apkPgName.equalsIgnoreCase(market_name)) {
                        ret = A_BEFORE_B;
                    } else if (bpkPgName.equalsIgnoreCase(market_name)) {
                        ret = A_AFTER_B;
                    } else if (apkPgName.equalsIgnoreCase(selfPkg)) {
                        ret = A_AFTER_B;//只有在没有其它应用商店的时候用本app作为应用商店
                    } else if (bpkPgName.equalsIgnoreCase(selfPkg)) {
                        ret = A_BEFORE_B;//只有在没有其它应用商店的时候用本app作为应用商店
                    } else {
                        // Feedback flags only count when isRate is true: a store already recorded
                        // by setFeedbackMarket sorts after one that is not.
                        if (PreferencesUtil.isFeedbackedMarket(appContext, apkPgName) && !PreferencesUtil.isFeedbackedMarket(appContext, bpkPgName) && isRate) {
                            ret = 1;//如果已经评论过的,就不会再去评论。

                        } else if (!PreferencesUtil.isFeedbackedMarket(appContext, apkPgName) && PreferencesUtil.isFeedbackedMarket(appContext, bpkPgName) && isRate) {
                            ret = -1;//如果已经评论过的,就不会再去评论。
                        } else {
                            // Example: scores 1 and 30 give -1, so the store scoring 1 comes
                            // first; unlisted stores score 100 and sort after all listed ones.
                            if (avaulue < bvaulue) {
                                ret = -1;
                            } else {
                                ret = 1;
                            }
                        }
                    }
                    return ret;
                }
            };
            // Sorting changes the list returned by getMarkAppList, which this method built for
            // itself.
            Collections.sort(markets, cwjComparator);

            Intent startIntent = markets.get(0);
            try {
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String uri_String=startIntent.toUri(0);
                LogUtil.e(uri_String);
                appContext.startActivity(startIntent);
            } catch (Exception e) {
                LogUtil.e(new Throwable().getStackTrace()[0].toString() + " Exception ", e);
            }


            // The chosen store is flagged after the launch attempt, so the next rating call ranks
            // any other unflagged store ahead of it.
            if (isRate) {
                String pkgname = startIntent.getComponent().getPackageName();
                if (!PreferencesUtil.isFeedbackedMarket(appContext, pkgname)) {
                    PreferencesUtil.setFeedbackMarket(appContext, pkgname);
                }
            }
            return 0;
        }

    }

    /**
     * Searches for queryString in the best-ranked store that handles market search URIs, and shows
     * a centered toast when none does. Ranking uses gotoMarket's rules without the same-package
     * tie and the feedback flags: market_name first, the own app last, then the lower valueofPkg
     * score.
     */
    public static void searchOnMarket(final Context appContext, String queryString, final String market_name) {
        List<Intent> markets = getEnableSearchMarkets(appContext, queryString);
        int size = markets.size();
        if (size <= 0) {
            ToastUtil.center("对不起，没有在手机中发现电子市场", appContext);
        } else {
            final String selfPkg = appContext.getPackageName();
            Comparator cwjComparator = new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    int ret = -1;
                    final Intent a_intent = (Intent) lhs;
                    final Intent b_intent = (Intent) rhs;
                    String apkPgName = a_intent.getComponent().getPackageName();
                    String bpkPgName = b_intent.getComponent().getPackageName();
                    int avaulue = valueofPkg(appContext, apkPgName);
                    int bvaulue = valueofPkg(appContext, bpkPgName);
                    if (apkPgName.equalsIgnoreCase(market_name)) {
                        ret = -1;
                    } else if (bpkPgName.equalsIgnoreCase(market_name)) {
                        ret = 1;
                    } else if (apkPgName.equalsIgnoreCase(selfPkg)) {
                        ret = 1;//只有在没有其它应用商店的时候用本app作为应用商店
                    } else if (bpkPgName.equalsIgnoreCase(selfPkg)) {
                        ret = -1;//只有在没有其它应用商店的时候用本app作为应用商店
                    } else {
                        if (avaulue < bvaulue) {
                            ret = -1;
                        } else {
                            ret = 1;
                        }
                    }
                    return ret;
                }
            };
            Collections.sort(markets, cwjComparator);

            // Unlike gotoMarket, the chosen intent is not logged and no feedback flag is written.
            Intent startIntent = markets.get(0);
            try {
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(startIntent);
            } catch (Exception e) {
                LogUtil.e(new Throwable().getStackTrace()[0].toString() + " Exception ", e);
            }

        }

    }

    /**
     * Opens this app's own details page with no preferred store and in rating mode, so feedback
     * flags steer the choice and are updated. Any exception, including one from a null context, is
     * swallowed.
     */
    public static void gotoRate(Context context) {
        try {
            gotoMarket(context, context.getPackageName(), null, true);

        } catch (Exception e) {

        }

    }

    /**
     * Static store ranking where lower is preferred: known package names score from 1 to 50, all
     * others 100. Matching ignores case, and context is not read. Example: a null pkgname fails
     * every equalsIgnoreCase and returns 100.
     */
    public static int valueofPkg(Context context, String pkgname) {
        int defval = 100;
        if ("com.android.vending".equalsIgnoreCase(pkgname)) {
            defval = 1;
        } else if ("com.hiapk.marketpho".equalsIgnoreCase(pkgname)) {
            defval = 10;
        } else if ("cn.goapk.market".equalsIgnoreCase(pkgname)) {
            defval = 20;
        } else if ("com.tencent.android.qqdownloader".equalsIgnoreCase(pkgname)) {
            defval = 30;
        } else if ("com.yingyonghui.market".equalsIgnoreCase(pkgname)) {
            defval = 35;
        } else if ("com.eoemobile.netmarket".equalsIgnoreCase(pkgname)) {
            defval = 40;
        } else if ("com.nduoa.nmarket".equalsIgnoreCase(pkgname)) {
            defval = 50;
        }
        return defval;
    }

    /**
     * Brings the store up first through IntentUtil with CLEAR_TOP. Then, if that store resolves
     * the details URI for nextPkg, it starts the store's details activity with CLEAR_TASK added.
     * If the store does not resolve the URI, only the first launch happens.
     */
    public static void gotoBaiduMarket(Activity context, String nextPkg) {
        IntentUtil.startActivityByPackageName(context, MARKET_BAIDU, Intent.FLAG_ACTIVITY_CLEAR_TOP);

        List<Intent> markets = MarketUtil.getMarkAppList(context, nextPkg);

        if (markets != null) {
            // Only the first matching activity of the store is launched; break ends the scan.
            for (final Intent intent : markets) {
                String marketPkg = intent.getComponent().getPackageName();
                if (MarketUtil.MARKET_BAIDU.equalsIgnoreCase(marketPkg)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    break;
                }
            }
        }
    }

    /**
     * Same two-step launch as the preceding store method, for the MARKET_91 package.
     */
    public static void goto91Market(Activity context, String nextPkg) {
        IntentUtil.startActivityByPackageName(context, MARKET_91, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        List<Intent> markets = MarketUtil.getMarkAppList(context, nextPkg);

        if (markets != null) {
            for (final Intent intent : markets) {
                String marketPkg = intent.getComponent().getPackageName();
                if (MarketUtil.MARKET_91.equalsIgnoreCase(marketPkg)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    break;
                }
            }
        }
    }

    /**
     * Same two-step launch as the preceding store method, for the MARKET_360 package.
     */
    public static void goto360Market(Activity context, String nextPkg) {
        IntentUtil.startActivityByPackageName(context, MARKET_360, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        List<Intent> markets = MarketUtil.getMarkAppList(context, nextPkg);

        if (markets != null) {
            for (final Intent intent : markets) {
                String marketPkg = intent.getComponent().getPackageName();
                if (MarketUtil.MARKET_360.equalsIgnoreCase(marketPkg)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    break;
                }
            }
        }
    }

    /**
     * Same two-step launch as the preceding store method, for the MARKET_WDJ package.
     */
    public static void gotoWdjMarket(Activity context, String nextPkg) {
        IntentUtil.startActivityByPackageName(context, MARKET_WDJ, Intent.FLAG_ACTIVITY_CLEAR_TOP);

        List<Intent> markets = MarketUtil.getMarkAppList(context, nextPkg);

        if (markets != null) {
            for (final Intent intent : markets) {
                String marketPkg = intent.getComponent().getPackageName();
                if (MarketUtil.MARKET_WDJ.equalsIgnoreCase(marketPkg)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    break;
                }
            }
        }
    }

    /**
     * Same two-step launch as the preceding store method, for the MARKET_YYB package.
     */
    public static void gotoYybMarket(Activity context, String nextPkg) {
        IntentUtil.startActivityByPackageName(context, MARKET_YYB, Intent.FLAG_ACTIVITY_CLEAR_TOP);

        List<Intent> markets = MarketUtil.getMarkAppList(context, nextPkg);

        if (markets != null) {
            for (final Intent intent : markets) {
                String marketPkg = intent.getComponent().getPackageName();
                if (MarketUtil.MARKET_YYB.equalsIgnoreCase(marketPkg)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    break;
                }
            }
        }
    }

    /**
     * General form of the per-store methods, where marketName is the store's package name. When
     * StringUtil.isBlank reports marketName blank, nothing is launched.
     */
    public static void gotoOtherMarket(Activity context, String marketName, String nextPkg) {
        if (!StringUtil.isBlank(marketName)) {
            IntentUtil.startActivityByPackageName(context, marketName, Intent.FLAG_ACTIVITY_CLEAR_TOP);

            List<Intent> markets = MarketUtil.getMarkAppList(context, nextPkg);

            if (markets != null) {
                for (final Intent intent : markets) {
                    String marketPkg = intent.getComponent().getPackageName();
                    if (marketName.equalsIgnoreCase(marketPkg)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                        break;
                    }
                }
            }
        }
    }
}
