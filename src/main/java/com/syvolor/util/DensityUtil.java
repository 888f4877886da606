package com.syvolor.util;

import android.content.Context;

import com.lanvevex.common.util.ScreenUtil;

public final class DensityUtil {

	/** Rounds to the nearest pixel. */
	public static int dpToPx(Context context, float dp) {
		return Math.round(dp * ScreenUtil.getDensity(context));
	}
}
