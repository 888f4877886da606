/*
 * Single shared dialog that hosts daily-activity pages and serves as their PanelHost. showTab
 * rebuilds everything on each call: a fresh page map holding only the invite page, a newly
 * inflated layout and a dimmed, non-cancellable dialog. It then selects the page for the tab,
 * attaches its view tagged with the tab name, and calls refresh; the dialog appears only when show
 * is called afterwards. Pages drive the loading overlay, the retry prompt and their own visibility
 * through host methods, most of which post to the main thread. close resets each page and clears
 * references, so showTab must run again before the next show.
 */
package com.syvolor.x.activity.daily;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.StringUtil;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.DialogHelper;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.activity.invite3.InvitePage;
import com.syvolor.x.activity.request.RequestHelper;

import java.util.HashMap;
import java.util.Map;

public final class DailyActivityDialog implements PanelHost
{

	/**
	 * Set by showTab and cleared by close; showConfirm depends on it.
	 */
	Context context;
	ViewGroup contentContainer = null;
	Dialog dialog;
	//这个是关闭的按钮，
	View closeButton;
	TextView menuTitle;
	View loadingView;
	ViewGroup refreshView;
	//重试文本
	TextView refreshTitle;
	/**
	 * Maps tab name to page; the key is also the view tag that findPageView searches for in
	 * contentContainer.
	 */
	Map<String, DailyActivityPage> pages;
	DailyActivityPage currentPage;
	String tab = "";

	/**
	 * Instances come only from SingletonHolder.
	 */
	private DailyActivityDialog()
	{
	}

	public static DailyActivityDialog getInstance()
	{
		return SingletonHolder.INSTANCE;
	}

	public final void showInvite(Context context)
	{
		TrackingHelper.logMark(context, "fbinvite", "click_facebookInvite");
		showTab(context, "invite");
	}

	public final void showTab(Context context, String tabName)
	{
		RequestHelper.reset();
		this.context = context;
		tab = tabName;
		// Pages are recreated on every call, so each tab opens with newly constructed page
		// objects.
		pages = new HashMap<String, DailyActivityPage>();
		DailyActivityPage invitePage = new InvitePage(this);
		pages.put("invite", invitePage);
		ViewGroup mainView = (ViewGroup) ResourceUtils.inflateLayout(context,
				ResourceUtil2.getResourceId(context, "layout", "x_witchsplay_daily_activity"), null);
		contentContainer = (ViewGroup) mainView.findViewById(
				ResourceUtil2.getResourceId(context, "id", "x_witchsplay_daily_activity_content"));

		menuTitle = (TextView) mainView
				.findViewById(ResourceUtil2.getResourceId(context, "id", "x_panel_menu_title"));

		closeButton = mainView.findViewById(ResourceUtil2
				.getResourceId(context, "id", "x_witchsplay_activity_sign_btn_close"));
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View paramView)
			{
				close();
			}
		});

		loadingView = mainView.findViewById(ResourceUtil2.getResourceId(context, "id",
				"witchsplay_socail_activity_loading_view"));
		refreshView = (ViewGroup) mainView.findViewById(ResourceUtil2
				.getResourceId(context, "id", "witchsplay_socail_activity_refresh_view"));
		refreshTitle = (TextView) mainView
				.findViewById(ResourceUtil2.getResourceId(context, "id", "title_refresh_view"));
		// An empty click listener makes the loading overlay clickable, so taps while it is shown
		// are consumed instead of reaching the page underneath.
		loadingView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		dialog = DialogHelper.createViewDialogWithDim(mainView, context, 0.5f);
		// Back never dismisses: the dialog is not cancellable and the first back press is
		// consumed, so the close button is the way to close it.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
				{
					return true;
				}
				return false;
			}
		});

		String openTab = tab;
		DailyActivityPage page2Open;
		// Hides a page left current by an earlier showTab without close; after close currentPage
		// is null.
		if (currentPage != null)
		{
			hideItem(currentPage);
		}
		if (pages != null)
		{
			page2Open = pages.get(openTab);
		}
		else
		{
			page2Open = null;
		}
		currentPage = page2Open;
		// An unknown tab name leaves the container empty and only clears the loading overlay.
		if (page2Open == null)
		{
			hideLoading();
		}
		else
		{
			// Syncs the loading overlay with the page's paused flag before its view is attached.
			currentPage.toggleVisibility();
			// The tag check keeps a page view from being added to the container twice.
			if (contentContainer.findViewWithTag(openTab) == null)
			{
				if (contentContainer != null)
				{
					View pageView = page2Open.createView();
					contentContainer.addView(pageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					pageView.setTag(openTab);
				}
			}
			// refresh dispatches on the page's state; for example, state -1 starts a load.
			page2Open.refresh();
		}
		// The title is the invite string for every tab; the third argument is the fallback when
		// the resource is missing.
		String title = ResourceUtil2.getString(context, "x_daily_activity_menu_invite", "Invite Freind");
		menuTitle.setText(title);
	}

	@Override
	public void close()
	{
		// Requires a prior showTab: pages is null after close, so close must not run twice in a
		// row.
		for (Map.Entry<String, DailyActivityPage> entry : pages.entrySet())
		{
			if (entry.getValue() != null)
			{
				entry.getValue().reset();
			}
		}
		// Dismisses through DialogHelper rather than the stored dialog, then clears the dialog,
		// page and context fields so show is a no-op until showTab runs again.
		DialogHelper.dismissAll();
		dialog = null;
		contentContainer = null;
		closeButton = null;
		pages = null;
		context = null;
		currentPage = null;
		loadingView = null;
	}

	final View findPageView(DailyActivityPage page)
	{
		// Finds the key whose page is the same instance; e.g. pages {"invite": p} and page p give
		// tag "invite", and the container child tagged "invite" is returned. A page not in the map
		// leaves the tag blank and yields null.
		String tag = "";
		if (pages != null)
		{
			for (Map.Entry<String, DailyActivityPage> entry : pages.entrySet())
			{
				tag = (entry.getValue() == page) ? entry.getKey() : tag;
			}
		}
		else
		{
			return null;
		}
		return StringUtil.isBlank(tag) ? null : contentContainer.findViewWithTag(tag);
	}

	@Override
	public Context getContext()
	{
		return context;
	}

	@Override
	public void show()
	{
		// No-op before showTab or after close, since both leave dialog null.
		if (dialog != null)
			dialog.show();
	}

	@Override
	public void showLoading()
	{
		// Posted to the main thread so pages may call it from any thread; the null check covers a
		// close that ran before the post executed.
		ThreadUtil2.runOnMainThread(new Runnable()
		{
			public void run()
			{
				if (loadingView != null)
				{
					loadingView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void hideLoading()
	{
		ThreadUtil2.runOnMainThread(new Runnable()
		{
			public void run()
			{
				if (loadingView != null)
				{
					loadingView.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void showRefresh(final String title)
	{
		ThreadUtil2.runOnMainThread(new Runnable()
		{
			public void run()
			{
				if (refreshView != null)
				{
					refreshView.setVisibility(View.VISIBLE);
					if (refreshTitle != null)
					{
						refreshTitle.setText(title);
					}
				}
			}
		});
	}

	@Override
	public void hideRefresh()
	{
		ThreadUtil2.runOnMainThread(new Runnable()
		{
			public void run()
			{
				if (refreshView != null)
				{
					// INVISIBLE rather than GONE, so the prompt keeps its layout space while
					// hidden.
					refreshView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void showConfirm(String message)
	{
		String layoutName = "x_witchsplay_daily_activity_confirm_dialog";
		int resId = ResourceUtil2.getResourceId(context, "layout", layoutName);
		// Uses the confirm layout with a 0.5 dim and no listener; it needs context, so it only
		// works between showTab and close.
		DialogHelper.showConfirmWithDim(context, resId, message, null, 0.5F);
	}

	@Override
	public final void showItem(final DailyActivityPage page)
	{
		ThreadUtil2.runOnMainThread(new Runnable()
		{
			public void run()
			{
				// The current-page check runs when the post executes on the main thread, so calls
				// for a page that is not current are ignored.
				if (page == currentPage)
				{
					View view = findPageView(page);
					if (view != null)
					{
						view.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@Override
	public final void hideItem(final DailyActivityPage page)
	{
		ThreadUtil2.runOnMainThread(new Runnable()
		{
			public void run()
			{
				if (page == currentPage)
				{
					View view = findPageView(page);
					if (view != null)
					{
						view.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	@Override
	public void setRefreshClickListener(View.OnClickListener listener)
	{
		// Unlike the show and hide methods, this runs on the calling thread.
		if (refreshView != null)
		{
			refreshView.setOnClickListener(listener);
		}
	}

	public final void retry()
	{
		if (pages != null)
		{
			hideRefresh();
			for (Map.Entry<String, DailyActivityPage> entry : pages.entrySet())
			{
				DailyActivityPage page = entry.getValue();
				// A page never loaded keeps state -1; any other page moves to 3, e.g. a failed
				// page at state 1 becomes 3.
				if (page.state != -1)
					page.state = 3;
			}
			if (currentPage != null)
			{
				// Only the current page applies its new state, through the subclass's setState
				// rather than refresh.
				currentPage.reapplyState();
			}
		}
	}

	/* 静态内部类实现单例*/
	private static final class SingletonHolder
	{
		/**
		 * The holder class is loaded on the first getInstance call, which creates the one instance
		 * lazily under class initialization.
		 */
		public static DailyActivityDialog INSTANCE = new DailyActivityDialog();
	}
}
