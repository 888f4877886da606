/*
 * Decides whether the unique-Facebook mode is on and keeps the answer in a static flag that
 * isFbUnique returns. init reads the boolean manifest meta-data GAMI_UNIQUE_FB. When that key is
 * absent, it falls back to AssetConfig's KEY_Unique_FB entry, passing the current flag as the
 * default. Until init runs, or if it throws, the flag keeps its previous value, which starts as
 * false.
 */
package com.syvolor.paysdk.account;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.lanvevex.common.util.LogUtil;
import com.syvolor.paysdk.config.AssetConfig;

public final class FbAccountDivider {
    static boolean fbUniqueEnabled = false;

    public static void init(Context context){
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;

            boolean useMeta;

            // The fallback default is the current flag, so on a first call with no manifest key
            // the asset entry decides, and absent that the result stays false.
            if (bundle == null || !bundle.containsKey("GAMI_UNIQUE_FB")) {
                useMeta =  AssetConfig.getBoolean(AssetConfig.ConfigKey.KEY_Unique_FB, fbUniqueEnabled, context);

                Log.d("setest","FBAccountDivideController.init bundle is null or not has GAMI_UNIQUE_FBkey");
                if (useMeta){
                    Log.d("setest","FBAccountDivideController.init useMeta2 is true");
                }else {
                    Log.d("setest","FBAccountDivideController.init useMeta2 is false");
                }
            } else {
                // Bundle.getBoolean returns the default, the current flag, when the key holds a
                // non-boolean value.
                useMeta = bundle.getBoolean("GAMI_UNIQUE_FB", fbUniqueEnabled);

                Log.d("setest","FBAccountDivideController.init bundle not null and has GAMI_UNIQUE_FBkey");
                if (useMeta){
                    Log.d("setest","FBAccountDivideController.init useMeta is true");
                }else {
                    Log.d("setest","FBAccountDivideController.init useMeta is false");
                }
            }


            fbUniqueEnabled = useMeta;

        } catch (Exception e) {
            LogUtil.e("AndroidMainfest-isUnique-fb=null:" + e.toString());
            Log.d("setest","AndroidMainfest-isUnique-fb=null:" + e.toString());
        }
    }

    public static boolean isFbUnique() {
        return fbUniqueEnabled;
    }
}
