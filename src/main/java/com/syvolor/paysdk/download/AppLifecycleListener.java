package com.syvolor.paysdk.download;

import android.content.Context;

public interface AppLifecycleListener {
	public void onResume2(Context context);
	public void onPause2(Context context);
	public void onStop(Context context);
    public void onStart(Context context);
}
