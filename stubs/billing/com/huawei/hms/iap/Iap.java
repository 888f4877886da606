// Stand-in for Huawei HMS IAP (com.huawei.hms.iap.Iap): hands out the IAP client stand-in.
package com.huawei.hms.iap;

import android.content.Context;

public class Iap {
    public static IapClient getIapClient(Context context) {
        return new IapClient(context);
    }
}
