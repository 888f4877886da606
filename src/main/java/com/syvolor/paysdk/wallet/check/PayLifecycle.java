/*
 * Lifecycle hooks a pay flow receives from its host Activity: start, resume, release and activity
 * results.
 */
package com.syvolor.paysdk.wallet.check;

import android.app.Activity;
import android.content.Intent;

/**
 * Process each kind of different pay.
 */
public interface PayLifecycle {
	void start(Activity activity);
	void resume(Activity activity);
	void release();
	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
