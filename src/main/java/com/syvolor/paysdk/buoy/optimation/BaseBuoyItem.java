/*
 * Defines one entry of the floating button's detail panel: a subclass supplies its configuration,
 * visibility rule, click action and red-dot flag. initView runs initConfiguration, finds the view
 * whose resource id name equals the item's id, then runs afterInitView and setShowState in that
 * order. refreshConfig re-runs the configuration and asks the floating button to recompute its red
 * dot.
 */
package com.syvolor.paysdk.buoy.optimation;

import android.content.Context;
import android.view.View;

import com.lanvevex.common.system.ResourceUtil2;

public abstract class BaseBuoyItem {
	protected String baseId = "";
	protected View baseView = null;

	/**
	 * 判定当前view是否会显示
	 * 
	 * @return boolean
	 */
	public abstract boolean canShow();

	/**
	 * 初始化配置
	 */
	protected abstract void initConfiguration(Context context);

	/**
	 * initView之后的操作
	 */
	protected abstract void afterInitView(Context context, View inflated);

	/**
	 * 对显示状态进行设置
	 *
	 */
	public abstract void setShowState(Context context, boolean canShow);

	protected abstract void onItemClick(Context context);

	/**
	 * 是否需要显示红点
	 */
	public abstract boolean hasRedPoint();

	public BaseBuoyItem(String id) {
		this.baseId = id;
	}

	/**
	 * 初始化View
	 */
	public void initView(Context context, View inflated) {
		// 初始化BaseView
		initConfiguration(context);
		baseView = inflated.findViewById(ResourceUtil2.getResourceId(
				context, "id", baseId));
		if (baseView == null) {
			// A missing id fails fast with an exception naming the id and the subclass, so
			// afterInitView never receives a null view.
			throw new RuntimeException("cannot find BuoyItem with id " + baseId
					+ " in calss" + getClass().getName());
		}
		afterInitView(context, inflated);
		setShowState(context, canShow());
	}

	/**
	 * 返回当前View
	 */
	public View getItemView() {
		return baseView;
	}

	/**
	 * 刷新当前配置
	 */
	public void refreshConfig(Context context) {
		initConfiguration(context);
		try {
			BuoyViewManager.getInstance().buoyView.refreshRedPoint();
		} catch (Exception e) {
		}
		// baseView stays null until initView has run, so a refresh before the panel is first shown
		// only updates configuration and the red dot.
		if (baseView != null) {
			setShowState(context, canShow());
		}
	}
}
