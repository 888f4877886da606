/*
 * Image view that starts from a default logo drawable and reads an optional logo_type attribute
 * from its XML declaration into logoName. It then hands itself to DynamicLogoManager. Both
 * constructors run the same initialisation, so logoName is already settled when displayLogo is
 * called.
 */
package com.syvolor.paysdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;

public class LogoView extends ImageView {
    /**
     * Kept when the XML attribute is absent or blank.
     */
    public String logoName = "KKFUNLogo.png";

    public LogoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttrs(context, attributeSet);
    }

    public LogoView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initAttrs(context, attributeSet);
    }

    private void initAttrs(Context context, AttributeSet attributeSet) {
        // The default drawable is set before the attribute is read and before the dynamic display
        // step runs.
        setImageDrawable(ResourceUtils.getDrawable(context, ResourceUtil2.getResourceId(context, "drawable", "syvolor_flate_logo_two")));
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, ResourceUtil2.getResourceIds(context, "styleable", "LogoView"));
            String string = typedArray.getString(ResourceUtil2.getResourceId(context, "styleable", "LogoView_logo_type"));
            // Recycled right after the single string is read, because a TypedArray must be
            // returned for reuse.
            typedArray.recycle();
            LogUtil.d("LogoView logonameAttr" + string);
            if (!StringUtil.isBlank(string)) {
                this.logoName = string;
            }
        }
        // Called last so that it sees the final logoName.
        DynamicLogoManager.displayLogo(this, context);
    }
}
