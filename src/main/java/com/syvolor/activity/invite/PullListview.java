/*
 * ListView that permits vertical overscroll, with a limit of 30 density-independent pixels
 * converted to pixels when constructed.
 */
package com.syvolor.activity.invite;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

import com.lanvevex.common.util.LogUtil;

public class PullListview extends ListView {

	private Context context;
	public PullListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initOverscrollDistance();
	}

	public PullListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initOverscrollDistance();
	}
	
	private int maxOverscrollDistance;

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}
	
	private void initOverscrollDistance() {
		// Converts 30dp to pixels; for example density 2.0 gives 60.
		maxOverscrollDistance = (int) (context.getResources().getDisplayMetrics().density * 30.0F);
		Log.e("djtest", "mMaxYOverscrollDistance:" + maxOverscrollDistance);
	}

	// Allows vertical overscroll of at least maxOverscrollDistance pixels.
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		LogUtil.e("djtest--" + deltaX + deltaY + "--" + scrollX + scrollY
				+ "--" + scrollRangeX + scrollRangeY + "--" + maxOverScrollX
				+ maxOverScrollY + "is-" + isTouchEvent);

		// Once the current offset reaches the limit, the offset itself is passed as the maximum,
		// so the allowed range grows with it instead of clamping. Below that, including negative
		// offsets from pulling at the top, the fixed limit is used. Example: with a limit of 60,
		// scrollY 75 passes 75 and scrollY -20 passes 60.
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
