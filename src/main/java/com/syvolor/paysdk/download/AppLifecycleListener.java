/*
 * Lets an object receive resume, pause, stop and start events, each with a Context.
 */
package com.syvolor.paysdk.download;

import android.content.Context;

public interface AppLifecycleListener {
	public void onResume(Context context);
	public void onPause(Context context);
	public void onStop(Context context);
    public void onStart(Context context);
}
