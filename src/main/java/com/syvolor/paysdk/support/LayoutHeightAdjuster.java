/*
 * Keeps a view's layout height matched to its visible area. attach() registers a global-layout
 * listener on the view. On each layout pass, the listener first sets the height to the view's
 * visible rectangle height when that height changed. It then resets the height to the window's
 * visible display frame height when the frame is smaller than the visible height, or larger by
 * more than a quarter of the frame.
 */
package com.syvolor.paysdk.support;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public final class LayoutHeightAdjuster {

    private int lastVisibleHeight;

    private View hostView;

    private ViewGroup.LayoutParams layoutParams;

    private LayoutHeightAdjuster(View hostView) {
        this.hostView = hostView;
        this.hostView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                Rect rect = new Rect();
                LayoutHeightAdjuster.this.hostView.getGlobalVisibleRect(rect);
                // Example: a visible rect from 0 to 1600 gives 1600. If lastVisibleHeight was
                // 1800, the height becomes 1600 and 1600 is recorded. The next pass with the same
                // height then skips this block, which prevents repeated relayouts.
                int visibleHeight = rect.bottom - rect.top;
                int realHeight = hostView.getHeight();
                if (visibleHeight != lastVisibleHeight) {
                    if (realHeight != visibleHeight)
                        layoutParams.height = visibleHeight;
                    hostView.requestLayout();//请求重新布局
                    lastVisibleHeight = visibleHeight;
                }

                // 按窗口可见区域的高度调整布局
                Rect r = new Rect();
                LayoutHeightAdjuster.this.hostView.getWindowVisibleDisplayFrame(r);
                int hostHeight = r.bottom - r.top;
                // Example: a frame of 1000 with visible 1400 sets the height to 1000. A frame of
                // 2000 with visible 1400 gives a delta of 600, which exceeds 500, so the height
                // becomes 2000. A frame of 2000 with visible 1700 gives a delta of 300 and changes
                // nothing.
                int deltaHeight = hostHeight - visibleHeight;
                if (hostHeight < visibleHeight) {
                    layoutParams.height = hostHeight;
                    hostView.requestLayout();
                    lastVisibleHeight = hostHeight;
                } else if (deltaHeight > hostHeight / 4) {
                    layoutParams.height = hostHeight;
                    hostView.requestLayout();
                    lastVisibleHeight = hostHeight;
                }
            }
        });
        // The listener writes to this object when it fires, so the view must already have
        // LayoutParams when attach() is called. The params are changed in place and then applied
        // through requestLayout().
        this.layoutParams = this.hostView.getLayoutParams();
    }

    /**
     * 根据view的visibleHeight 自动调整该view的高度
     */
    public static void attach(View hostView) {
        // The adjuster is not stored anywhere. The view's observer holds the listener, which keeps
        // the adjuster alive, and nothing here removes it.
        new LayoutHeightAdjuster(hostView);
    }
}
