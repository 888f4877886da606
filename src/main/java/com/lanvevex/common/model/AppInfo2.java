package com.lanvevex.common.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * An app's description as AppInfoUtil reads it. flags: 1 system app, 2 third-party app.
 */
public class AppInfo2 {
	public String label;
	public String packageName;
	public String versionName;
	public int versionCode;
	public Drawable icon;
	public Intent launchIntent;
	public long lastModified;
	public long size;
	public int state;
	public int flags;
}
