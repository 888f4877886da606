/*
 * A ListView that lets the user pull the list past its top or bottom edge by at least 30
 * density-independent pixels. The constructors store the context and turn that 30 dp into pixels.
 * overScrollBy then swaps the maxOverScrollY that the framework passes in for that pixel value, or
 * for the current scrollY when the list is already further out.
 */
package com.syvolor.activity.invite3;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

import com.lanvevex.common.util.LogUtil;

public class PullListview extends ListView {

	private Context context;
	private int maxOverscrollDistance;

	/** 定义构造器 */
	public PullListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Must come after the context is stored, because initOverscrollDistance reads the display
		// density through it.
		initOverscrollDistance();
	}

	public PullListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Same ordering as the three-argument constructor.
		initOverscrollDistance();
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	private void initOverscrollDistance() {
		final float density = context.getResources().getDisplayMetrics().density;

		// Converts 30 dp to pixels, and the cast drops any fraction: density 2.0 gives 60 px, and
		// density 1.5 gives 45 px.
		maxOverscrollDistance = (int) (30 * density);
		Log.e("djtest", "mMaxYOverscrollDistance:" + maxOverscrollDistance);

	}

	// The vertical overscroll limit is never smaller than maxOverscrollDistance
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		LogUtil.e("djtest--" + deltaX + deltaY + "--" + scrollX + scrollY + "--"
				+ scrollRangeX + scrollRangeY + "--" + maxOverScrollX
				+ maxOverScrollY + "is-" + isTouchEvent);

		// With a 60 px limit and scrollY at 70, the limit passed on becomes 70, so the framework
		// does not clamp the list back to 60. A negative (top) scrollY always takes the else
		// branch.
		if (scrollY >= maxOverscrollDistance) {
			return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
					scrollRangeX, scrollRangeY, maxOverScrollX, scrollY,
					isTouchEvent);
		} else {
			return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
					scrollRangeX, scrollRangeY, maxOverScrollX,
					maxOverscrollDistance, isTouchEvent);
		}
	}

}
