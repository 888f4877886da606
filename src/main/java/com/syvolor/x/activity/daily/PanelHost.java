/*
 * Contract a page uses to drive its containing panel: context access, closing, showing or hiding
 * one page's view, a loading overlay, a titled retry prompt with a click listener, a confirm
 * message, and showing the panel. DailyActivityDialog implements it.
 */
package com.syvolor.x.activity.daily;

import android.content.Context;
import android.view.View;

public abstract interface PanelHost
{
	public abstract void close();

	public abstract Context getContext();

	public abstract void hideItem(DailyActivityPage page);

	public abstract void showItem(DailyActivityPage page);

	public abstract void show();

	public abstract void showLoading();

	public abstract void hideLoading();

	public abstract void showRefresh(String title);

	public abstract void hideRefresh();

	public abstract void setRefreshClickListener(View.OnClickListener listener);

	public abstract void showConfirm(String message);
}
