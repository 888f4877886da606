// Stand-in for Samsung IAP (com.samsung.android.sdk.iap.lib, under the short names the code calls): its payment activity, only looked up by name in the manifest.
package com.samsung.android.sdk.iap.lib.activity;

import android.app.Activity;

public class PaymentActivity extends Activity {
}
