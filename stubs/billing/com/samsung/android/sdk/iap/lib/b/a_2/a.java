// Stand-in for Samsung IAP (com.samsung.android.sdk.iap.lib, under the short names the code calls): the operation modes. The stand-in answers unpaid in every mode.
package com.samsung.android.sdk.iap.lib.b.a_2;

public class a {
    /** Production. */
    public static final int a = 0;
    /** Test, purchases succeed. */
    public static final int b = 1;
    /** Test, purchases fail. */
    public static final int c = -1;
}
