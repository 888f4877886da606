/*
 * Builds the buoy's hide-tip overlay from a layout resource, measures it once to fix its
 * footprint, and switches it between a normal and a crossed look. There is only one instance,
 * created from the first context passed in. Callers place getView using getSize, pass the touched
 * view's window position to updateHover to test whether its centre lies in the tip's band, and use
 * setCrossed or reset to change the look. Leaving the crossed state also counts one hit toward
 * ItemDebugInfo's rapid-hit toggle.
 */
package com.syvolor.paysdk.buoy.optimation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvevex.common.system.ResourceUtil2;
import com.syvolor.paysdk.buoy.optimation.items.ItemDebugInfo;
import com.syvolor.paysdk.ResourceUtils;

final class HideTipsView {

    /**
     * Built from the first context passed to getInstance; contexts passed later are ignored, and
     * creation is not synchronized.
     */
    private static HideTipsView instance;

    private Context context;
    private LinearLayout rootView;
    private LinearLayout innerView;
    private ImageView circleView;
    private TextView fontView;

    private int width;
    private int height;

    private Drawable crossDrawable;
    private Drawable normalDrawable;
    private int crossColor;
    private int normalColor;

    /**
     * Static, while the rest of the state belongs to the instance; setCrossed reads the previous
     * value to detect a crossed-to-normal change.
     */
    private static boolean crossed = false;
    private boolean hovered = false;

    private HideTipsView(Context context) {
        this.context = context;
        rootView = (LinearLayout) ResourceUtils.inflateLayout(
                this.context,
                ResourceUtil2.getResourceId(context, "layout", "witchsplay_buoyview_hide_tips"),
                null);

        innerView = (LinearLayout) rootView.findViewById(ResourceUtil2.getResourceId(this.context, "id", "witchsplay_buoyview_hide_tips_inner"));
        circleView = (ImageView) rootView.findViewById(ResourceUtil2.getResourceId(this.context, "id", "witchsplay_buoyview_hide_tips_circle"));
        fontView = (TextView) rootView.findViewById(ResourceUtil2.getResourceId(this.context, "id", "witchsplay_buoyview_hide_tips_font"));

        //主动测量一次，来获得大小
        this.innerView.measure(0, 0);
        this.rootView.measure(0, 0);

        // The extra space covers the gap between the wider and the narrower child. For example,
        // font 120 px and circle 80 px give fix 20, so width is inner + 20 and height is inner +
        // 40.
        int max = (fontView.getMeasuredWidth() > circleView.getMeasuredWidth()) ? fontView.getMeasuredWidth() : circleView.getMeasuredWidth();
        int min = (fontView.getMeasuredWidth() < circleView.getMeasuredWidth()) ? fontView.getMeasuredWidth() : circleView.getMeasuredWidth();
        int fix = (max - min) >> 1;
        width = innerView.getMeasuredWidth() + fix;
        height = innerView.getMeasuredHeight() + (fix << 1);


        crossDrawable = ResourceUtils.getDrawable(this.context, ResourceUtil2.getResourceId(context, "drawable", "witchsplay_buoyview_hide_tips_circle_cross"));
        normalDrawable = ResourceUtils.getDrawable(this.context, ResourceUtil2.getResourceId(context, "drawable", "witchsplay_buoyview_hide_tips_circle_normal"));

        crossColor = ResourceUtils.getColor(this.context, ResourceUtil2.getResourceId(context, "color", "witchsplay_buoyview_hide_tips_font_cross"));
        normalColor = ResourceUtils.getColor(this.context, ResourceUtil2.getResourceId(context, "color", "witchsplay_buoyview_hide_tips_font_normal"));
    }

    public static HideTipsView getInstance(Context context) {
        if (null == instance) {
            instance = new HideTipsView(context);
        }
        return instance;
    }

    /**
     * A change from true to false feeds one hit to ItemDebugInfo before the flag is overwritten.
     * Text colour and circle background then follow the new state, and this is returned for
     * chaining.
     */
    public final HideTipsView setCrossed(boolean b) {
        if (crossed && !b) {
            ItemDebugInfo.hitOpenState(context);
        }
        crossed = b;
        Drawable bgDrawable;
        if (b) {
            bgDrawable = crossDrawable;
            fontView.setTextColor(crossColor);
        } else {
            bgDrawable = normalDrawable;
            fontView.setTextColor(normalColor);
        }

        // setBackground exists from API 16; older devices use the deprecated call, which sets the
        // same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            circleView.setBackground(bgDrawable);
        } else {
            circleView.setBackgroundDrawable(bgDrawable);
        }
        return this;
    }

    public final View getView() {
        return this.rootView;
    }

    public final int[] getSize() {
        return new int[]{this.width, this.height};
    }

    /**
     * 更新其是否“处于掩盖”的状态
     * <p>
     * touchView 的中心点落在提示区域内时，处于掩盖状态。
     *
     * @param touchView  掩盖view
     * @param touchPoint 掩盖点
     * @param screenSize 屏幕大小
     * @return 是否处于掩盖状态
     */
    public final boolean updateHover(View touchView, WindowManager.LayoutParams touchPoint, int[] screenSize) {
        // The hit band runs horizontally from x 0 to width and is vertically centred on the
        // screen. For example, a 1920 px screen and height 200 give y 860..1060. A 100x100 view at
        // (40, 900) has its centre at (90, 950), which is inside the band when width is at least
        // 90.
        int maxW = width;
        int maxH = height;
        int minH = (screenSize[1] - maxH) / 2;
        maxH += minH;

        int detectionW = touchPoint.x + (touchView.getWidth() >> 1);
        int detectionH = touchPoint.y + (touchView.getHeight() >> 1);

        if (detectionW >= 0 && detectionW <= maxW && detectionH >= minH && detectionH <= maxH) {
            hovered = true;
        } else {
            hovered = false;
        }
        return hovered;
    }

    public final boolean isHovered() {
        return hovered;
    }

    /**
     * Going through setCrossed(false) also counts a debug hit when the tip was crossed.
     */
    public final void reset() {
        this.hovered = false;
        this.setCrossed(false);
    }
}
