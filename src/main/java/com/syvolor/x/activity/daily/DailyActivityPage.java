/*
 * Base class for a host-managed page whose integer state drives refresh. State -1 means not
 * loaded, 0 loaded and 1 failed; load hands doLoad a callback that sets 0 or 1 and then shows the
 * view or the retry prompt through the host. refresh first offers the state to handleState and
 * falls back to its own dispatch only when that returns false. The paused flag records whether the
 * host's loading overlay should be up.
 */
package com.syvolor.x.activity.daily;

import android.content.Context;
import android.view.View;

public abstract class DailyActivityPage
{
	protected PanelHost host;
	protected String title;
	/**
	 * -1 until a load finishes; set to 0 or 1 by load's callback, and to 3 by
	 * DailyActivityDialog.retry for pages already loaded.
	 */
	int state = -1;
	boolean paused = false;

	public DailyActivityPage(PanelHost host)
	{
		this.host = host;
	}

	protected abstract void doLoad(PageCallback callback);

	protected abstract void setState(int state);

	public abstract View createView();

	public abstract void reset();

	public abstract boolean handleState(int state);

	public final void refresh()
	{
		if (!handleState(state))
		{
			switch (state)
			{
				case -1:
					load();
					break;
				// A failed page is hidden and the retry prompt shows the page title; tapping it
				// reloads.
				case 1:
					hideView();
					if (host != null)
					{
						host.showRefresh(title);
						host.setRefreshClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								load();
							}
						});
					}
					break;
				// Every other state, including 0 and 3, shows the view and hides the prompt.
				default:
					showView();
					if (host != null)
					{
						host.hideRefresh();
					}
					break;
			}
		}
	}

	public final void pause()
	{
		paused = true;
		if (host != null)
		{
			host.showLoading();
		}
	}

	public final void resume()
	{
		paused = false;
		if (host != null)
		{
			host.hideLoading();
		}
	}

	public final Context getContext()
	{
		return host != null ? host.getContext() : null;
	}

	/**
	 * Does not flip paused; it reapplies the current flag to the host's loading overlay.
	 */
	public final void toggleVisibility()
	{
		if (paused)
		{
			pause();
		}
		else
		{
			resume();
		}
	}

	protected final void load()
	{
		if (host != null)
		{
			// Clears a stale retry prompt before loading starts.
			host.hideRefresh();
		}
		doLoad(new PageCallback()
		{

			@Override
			public void onSucceeded()
			{
				state = 0;
				showView();
				if (host != null)
				{
					host.hideRefresh();
				}
			}

			@Override
			public void onFailed()
			{
				state = 1;
				hideView();
				if (host != null)
				{
					host.setRefreshClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							load();
						}
					});
					host.showRefresh(title);
				}
			}
		});
	}

	public final void showMessage(String msg)
	{
		if (host != null)
		{
			if (msg == null)
			{
				msg = "";
			}
			host.showConfirm(msg);
		}
	}

	protected final void showView()
	{
		if (host != null)
		{
			host.showItem(this);
		}
	}

	protected final void hideView()
	{
		if (host != null)
		{
			host.hideItem(this);
		}
	}

	/**
	 * Hands the current state to the subclass without going through the refresh dispatch.
	 */
	public final void reapplyState()
	{
		setState(state);
	}

	public interface PageCallback
	{
		public abstract void onSucceeded();

		public abstract void onFailed();
	}
}
