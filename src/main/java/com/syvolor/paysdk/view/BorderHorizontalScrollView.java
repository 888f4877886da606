/*
 * A HorizontalScrollView that, once a border listener is set, caches its first child and, on each
 * scroll change, compares that child's measured width with its own width and current scroll
 * offset.
 */
package com.syvolor.paysdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class BorderHorizontalScrollView extends HorizontalScrollView {

	public interface ScrollBorderListener {
	}

	private ScrollBorderListener listener;
	private View contentView;

	public BorderHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BorderHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setBorderListener(ScrollBorderListener l) {
		listener = l;
		// The child is read only when a listener is set and nothing is cached yet; if there is no
		// child at that moment, the cache stays null until a later call.
		if (listener != null && contentView == null) {
			contentView = getChildAt(0);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			if (contentView != null
					&& getMeasuredWidth() > contentView.getMeasuredWidth()) {
				return;
			}

			if (contentView == null
					|| contentView.getMeasuredWidth() > getScrollX()
							+ getWidth()) {
				getScrollX();
			}
		}
	}
}
