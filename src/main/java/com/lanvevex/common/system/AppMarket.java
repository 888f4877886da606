package com.lanvevex.common.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lanvevex.common.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class AppMarket {
    
    /**
     * Comparator result that places the first argument earlier. The sort reads this public field
     * at call time, so reassigning it changes every later ordering.
     */
    public static int firstPriority = -1;
    
    /**
     * Comparator result that places the first argument later; it is read at call time like
     * firstPriority.
     */
    public static int lastPriority = 1;
    
    /**
     * 对于安装的多个同种应用商店，cached选择上一次使用的应用商店
     */
    public static int openInMarket(Context context, String marketAppId, String cachedMarketPackageName, final boolean saveBestMatch) {
    	// Returns 0 whenever at least one market activity exists, even if starting it threw,
    	// because that exception is only logged. Returns 1 when none was found. The initial -1 is
    	// never returned.
    	int rst = -1;

        List<Intent> marketApps = findMarketApps(context, marketAppId);
        if (marketApps.size() > 0){ //存在应用商店
            final String cachedPkg = cachedMarketPackageName;
            final Context fCtx = context;
            final String fThisPackageName = context.getPackageName();
            // Rules are tried in order and the first match decides: the same package compares
            // equal, the cached package goes first, and this app's package goes last. Next, only
            // with saveBestMatch, unflagged packages come before flagged ones. Last, the lower
            // getMarketPriority value comes first. Example: with a null cached package, no flags,
            // and candidates at priorities 10 and 100, the priority-10 market is launched.
            Collections.sort(marketApps, new Comparator(){
                @Override
                public int compare(Object object1, Object object2) {
                    int rst = Integer.MAX_VALUE;
                    
                    Intent i1 = (Intent)object1;
                    Intent i2 = (Intent)object2;
                    
                    String pkg1 = i1.getComponent().getPackageName();
                    String pkg2 = i2.getComponent().getPackageName();
                    
                    int idx1 = getMarketPriority(pkg1);
                    int idx2 = getMarketPriority(pkg2);
                    
                    if (pkg1.equalsIgnoreCase(pkg2))
                        rst = 0;
                    else if (pkg1.equalsIgnoreCase(cachedPkg))
                        rst = firstPriority;
                    else if (pkg2.equalsIgnoreCase(cachedPkg))
                        rst = lastPriority;
                    else if (pkg1.equalsIgnoreCase(fThisPackageName))
                        rst = lastPriority;
                    else if (pkg2.equalsIgnoreCase(fThisPackageName))
                        rst = firstPriority;
                    else if (! PrefsUtil.isFlagSet(fCtx, pkg1) && PrefsUtil.isFlagSet(fCtx, pkg2) && saveBestMatch){
                        rst = -1;
                    }else if(PrefsUtil.isFlagSet(fCtx, pkg1) && ! PrefsUtil.isFlagSet(fCtx, pkg2) && saveBestMatch){
                        rst = 1;
                    }else{
                        if (idx1 < idx2)
                            rst = -1;
                        else if (idx1 > idx2)
                            rst = 1;
                        else
                            rst = 0;
                    }
                    
                    return rst;
                }});
            
            Intent intent = marketApps.get(0);

            try {
                // NEW_TASK lets this start from a non-Activity context such as an application
                // context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LogUtil.e(intent.toUri(0));
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtil.e(new Throwable().getStackTrace()[0].toString() + " Exception ", e);
            }
            
            // The flag is written after the launch attempt even when startActivity threw. In the
            // next call with saveBestMatch, a flagged package sorts behind the unflagged ones.
            if(saveBestMatch){
                String bestPkgName = intent.getComponent().getPackageName();
                if(!PrefsUtil.isFlagSet(fCtx, bestPkgName)){
                    PrefsUtil.setFlagTrue(fCtx, bestPkgName);
                }
            }

            rst = 0;
        }
        else {
            rst = 1;
        }

        return rst;
	}
    
    /**
     * A lower value sorts earlier in openInMarket. The first listed package maps to 1 and later
     * ones up to 50. Any unlisted package, including null, maps to 100.
     */
    public static int getMarketPriority(String pkg){
        int rst = 100;
        if("com.android.vending".equalsIgnoreCase(pkg))
            rst = 1;
        else if("com.hiapk.marketpho".equalsIgnoreCase(pkg))
            rst = 10;
        else if("cn.goapk.market".equalsIgnoreCase(pkg))
            rst = 20;
        else if("com.tencent.android.qqdownloader".equalsIgnoreCase(pkg))
            rst = 30;
        else if("com.yingyonghui.market".equalsIgnoreCase(pkg))
            rst = 35;
        else if("com.eoemobile.netmarket".equalsIgnoreCase(pkg))
            rst = 40;
        else if("com.nduoa.nmarket".equalsIgnoreCase(pkg))
            rst = 50;
        
        return rst;
    }
    
    /**
     * Returns an empty list for a null context or when no activity resolves. marketAppId is
     * appended to the URI as is.
     */
    public static List<Intent> findMarketApps(Context context, String marketAppId) {

        List<Intent> marketApps = new ArrayList<Intent>();

        if (context != null) {
            PackageManager pm = context.getPackageManager();

            String AppUrl = "market://details?id=" + marketAppId;
            Intent iView = new Intent(Intent.ACTION_VIEW);
            iView.setData(Uri.parse(AppUrl));

            // 查询能处理market链接的Activity
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(iView, 0);

            // 查找设备上其他应用市场，并生成对应的intent
            int size = resolveInfos.size();
            for (int i = 0; i < size; i++) {
                ResolveInfo ri = resolveInfos.get(i);
                String pkgNm = ri.activityInfo.packageName;
                String clzNm = ri.activityInfo.name;

                // Each resolved activity gets its own explicit intent carrying the same URI, so
                // the sort in openInMarket can choose which one handles it.
                Intent item = new Intent(Intent.ACTION_VIEW);
                item.setData(Uri.parse(AppUrl));
                item.setClassName(pkgNm, clzNm);
                marketApps.add(item);
            }

        }

        return marketApps;
    }


}
