/*
 * Builds the row of detail items in the floating panel and reports whether any item needs a red
 * dot. show inflates the panel layout once, binds each item from BuoyItemFactory to its view with
 * a click handler, and on every call hands the panel to the floating button's addToContainer for
 * placement. A lifecycle listener keeps the context current so clicks get the last resumed
 * activity.
 */
package com.syvolor.paysdk.buoy.optimation;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.paysdk.download.AppLifecycleListener;
import com.syvolor.paysdk.download.LifecycleDispatcher;
import com.syvolor.paysdk.view.BorderHorizontalScrollView;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 悬浮窗详情条目控制
 */
public final class BuoyDetailController implements BorderHorizontalScrollView.ScrollBorderListener {

	/**
	 * 是否有红点
	 */
	private boolean anyRedPoint = false;

	/**
	 *
	 * 条目遍历回调
	 */
	interface ItemVisitor {
		void visit(BaseBuoyItem item);
	}

	Context context = null;

	/**
	 * 按钮选项条目视图
	 */
	View detailView = null;

	/**
	 * 水平ScrollView
	 */
	BorderHorizontalScrollView scrollView;

	/**
	 * 默认条目
	 */
	Map<String, BaseBuoyItem> items = null;

	public void show(final Context context) {
		// The layout, listener and item bindings are set up only on the first call; later calls
		// only place the panel again.
		if (this.detailView == null) {
			this.context = context;

			// Registered once, inside the first-call branch, so each resume updates the context
			// that click handlers use.
			LifecycleDispatcher.addListener(new AppLifecycleListener() {
				@Override
				public void onResume(Context activity) {
					BuoyDetailController.this.context = activity;
				}

				@Override
				public void onStart(Context activity) {
				}

				@Override
				public void onPause(Context activity) {
				}

				@Override
				public void onStop(Context activity) {
				}
			});

			LogUtil.d("OnCtrlViewTouchListener.showDetailView 1");
			this.detailView = ResourceUtils.inflateLayout(context,
					ResourceUtil2.getResourceId(context, "layout", "witchsplay_buoy_detail_window"), null);
			this.detailView.setBackgroundColor(Color.TRANSPARENT);

			// get scrollview
			if (scrollView == null) {
				scrollView = (BorderHorizontalScrollView) detailView
						.findViewById(ResourceUtil2.getResourceId(context, "id",
								"witchsplay_buoy_detail_window_horiscrollview"));
			}
			scrollView.setBorderListener(this);

			// get items
			if (items == null) {
				// checkRedPoints may already have created the items; those same instances are
				// bound to views here.
				items = BuoyItemFactory.InstanceHolder.instance.createDetailItems();
			}
			forEachItem(new ItemVisitor() {
				@Override
				public void visit(final BaseBuoyItem item) {
					item.initView(context, detailView);
					item.getItemView().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reads the field at click time, so the item gets the latest resumed
							// activity, not the one passed to show.
							item.onItemClick(BuoyDetailController.this.context);
						}
					});
				}
			});

		}
		// Runs on every call, so the panel is placed again beside the button's current position.
		try {
			BuoyViewState b = BuoyViewManager.getInstance().getViewState();
			b.buoyView.addToContainer(detailView);
		} catch (Exception e) {
		}

	}

	public boolean checkRedPoints() {
		if (items == null) {
			// Items may be created here without views, so hasRedPoint is called on items that may
			// not have been through initView.
			items = BuoyItemFactory.InstanceHolder.instance.createDetailItems();
		}
		anyRedPoint = false;
		forEachItem(new ItemVisitor() {
			@Override
			public void visit(BaseBuoyItem item) {
				// A field rather than a local is needed because the anonymous visitor cannot
				// assign an outer local; an empty map gives false.
				anyRedPoint |= item.hasRedPoint();
			}
		});
		return anyRedPoint;
	}

	public void refreshItems(final Context context) {
		// Does nothing when the items have not been created yet.
		forEachItem(new ItemVisitor() {
			@Override
			public void visit(BaseBuoyItem item) {
				item.refreshConfig(context);
			}
		});
	}

	private void forEachItem(ItemVisitor visitor) {
		// Items are visited in the map's iteration order, which also decides the order of initView
		// calls.
		if (items != null) {
			Set<Entry<String, BaseBuoyItem>> entries = items.entrySet();
			for (Entry<String, BaseBuoyItem> entry : entries) {
				entry.getKey();
				visitor.visit(entry.getValue());
			}
		}
	}

}
