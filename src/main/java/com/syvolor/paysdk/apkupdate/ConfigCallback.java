/*
 * Callback that AddtionConfig.runOn runs once the additional configuration is stored.
 */
package com.syvolor.paysdk.apkupdate;

import android.content.Context;

public interface ConfigCallback {
	void onReady(Context context);
}
