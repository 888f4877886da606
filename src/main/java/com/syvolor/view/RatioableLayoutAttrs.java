/*
 * Reads the ratio and fix-side integers of the RatioableLayout styleable from a view's XML
 * attributes. The styleable array and attribute indices are resolved by name at runtime through
 * ResourceUtil2. Each getter obtains and recycles its own TypedArray and logs the value it read.
 */
package com.syvolor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.LogUtil;

public final class RatioableLayoutAttrs {
    /**
     * Returns 1 when attrs is null or the attribute is unset, so with getRatioHeight an unset pair
     * behaves as 1:1.
     */
    public static int getRatioWith(Context context, AttributeSet attrs) {

        int ratioWith = 1;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceUtil2.getResourceIds(context, "styleable", "RatioableLayout"));
            ratioWith = typedArray.getInteger( ResourceUtil2.getResourceId(context, "styleable", "RatioableLayout_ratio_with"), 1);
            LogUtil.d("RatioableLayout ratioWith attr" + ratioWith);
            // Recycling returns the TypedArray to a shared pool, so it must not be read
            // afterwards.
            typedArray.recycle();
        }
        return ratioWith;
    }

    public static int getRatioHeight(Context context, AttributeSet attrs) {

        int ratioHeight = 1;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceUtil2.getResourceIds(context, "styleable", "RatioableLayout"));
            ratioHeight = typedArray.getInteger(ResourceUtil2.getResourceId(context, "styleable", "RatioableLayout_ratio_heigh"), 1);
            LogUtil.d("RatioableLayout ratioHeigh attr" + ratioHeight);
            typedArray.recycle();
        }
        return ratioHeight;
    }

    /**
     * Defaults to -1 when attrs is null or the attribute is absent. It uses getInt, which, unlike
     * getInteger, also accepts enum or flag values.
     */
    public static int getFixSide(Context context, AttributeSet attrs) {
        int fixSide = -1;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceUtil2.getResourceIds(context, "styleable", "RatioableLayout"));
            fixSide = typedArray.getInt(ResourceUtil2.getResourceId(context, "styleable", "RatioableLayout_fix_side"), -1);
            LogUtil.d("RatioableLayout fixSide attr" + fixSide);
            typedArray.recycle();
        }
        return fixSide;
    }
}
