/*
 * Reads the RatioableLayout attributes of a view from its XML AttributeSet: width ratio, height
 * ratio and fixed side. Each method looks up the styleable array and attribute index by name
 * through ResourceUtil2, reads one value with a default, logs it and recycles the TypedArray. With
 * null attrs each returns its default without touching resources: 1 for either ratio, -1 for the
 * fixed side.
 */
package com.syvolor.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.LogUtil;

public final class RatioableLayoutAttrs {

    /**
     * Default 1 keeps the ratio neutral when the attribute is absent.
     */
    public static int getRatioWith(Context context, AttributeSet attrs) {
        int ratioWith = 1;
        if (attrs != null) {
            // Resolved by name at runtime, so a renamed styleable or attribute fails at this
            // lookup rather than at compile time.
            TypedArray array = context.obtainStyledAttributes(attrs,
                    ResourceUtil2.getResourceIds(context, "styleable", "RatioableLayout"));
            ratioWith = array.getInteger(ResourceUtil2.getResourceId(context,
                    "styleable", "RatioableLayout_ratio_with"), 1);
            LogUtil.d("RatioableLayout ratioWith attr" + ratioWith);
            // The read must come before recycle, which hands the TypedArray back for reuse.
            array.recycle();
        }
        return ratioWith;
    }

    public static int getRatioHeight(Context context, AttributeSet attrs) {
        int ratioHeight = 1;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs,
                    ResourceUtil2.getResourceIds(context, "styleable", "RatioableLayout"));
            // The attribute name is spelled ratio_heigh and must match the declaration exactly.
            ratioHeight = array.getInteger(ResourceUtil2.getResourceId(context,
                    "styleable", "RatioableLayout_ratio_heigh"), 1);
            LogUtil.d("RatioableLayout ratioHeigh attr" + ratioHeight);
            array.recycle();
        }
        return ratioHeight;
    }

    public static int getFixSide(Context context, AttributeSet attrs) {
        int fixSide = -1;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs,
                    ResourceUtil2.getResourceIds(context, "styleable", "RatioableLayout"));
            // getInt also reads enum or flag values declared for the attribute; -1 marks that no
            // side is fixed.
            fixSide = array.getInt(ResourceUtil2.getResourceId(context,
                    "styleable", "RatioableLayout_fix_side"), -1);
            LogUtil.d("RatioableLayout fixSide attr" + fixSide);
            array.recycle();
        }
        return fixSide;
    }
}
