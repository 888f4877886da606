/*
 * Update prompt driven entirely by static state. popupUpdateChoiceBox stores the context and the
 * caller's UpdateChoice, opens the window only when popupUpdateWindow is on, then routes by update
 * type. With the window off, forced and optional updates go straight to onUpdateNow. With it on, a
 * ViewFlipper shows the optional, forced or progress page picked by mWindowIndex. renderView
 * switches the page before binding buttons from the visible page, and the update-now button moves
 * the flipper to the progress page that setProgress fills.
 */
package com.syvolor.paysdk;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.paysdk.acitivity.BaseActivity;

public class SyvolorPlayUpdateWindowActivity extends BaseActivity {
    /**
     * Child positions inside the flipper; initViews and the goto methods use these same numbers as
     * literals.
     */
    private static final int WINDOW_INDEX_UPDATE_FORCE = 1;
    private static final int WINDOW_INDEX_UPDATE_OPTION = 0;
    private static final int WINDOW_INDEX_UPDATE_UPDATING = 2;
    /**
     * Set by popupUpdateChoiceBox and used for resource and animation lookups by the static
     * helpers, which have no activity instance.
     */
    private static Context mContext = null;
    /**
     * Starts false. In that case no window opens, and forced and optional types are answered with
     * onUpdateNow directly.
     */
    private static boolean popupUpdateWindow = false;
    private static ProgressBar mShowProgress;
    private static UpdateChoice updateChoice;
    static ViewFlipper mViewFlipper;
    /**
     * Page to show. It starts at 0, the optional page, and each goto method rewrites it before
     * rendering.
     */
    static int mWindowIndex = 0;
    /**
     * Overwritten only by a page that contains the button. The forced page sets only the
     * update-now button, so a later button found earlier on the optional page stays referenced and
     * keeps its listener.
     */
    private static Button mUpdateLaterBtn;
    private static Button mUpdateRightnowBtn;

    /**
     * Type codes handled by showUpdateWindowByType; any other value matches no branch and triggers
     * no callback.
     */
    public static final class UpdateType {
        public static final int TYPE_FORCE = 2;
        public static final int TYPE_NONE = 1;
        public static final int TYPE_OPTION = 3;
        private static final int[] VALUES = {TYPE_NONE, TYPE_FORCE, TYPE_OPTION};

        protected UpdateType() {
        }
    }

    /**
     * Caller's handlers. onNoUpdate answers TYPE_NONE, onUpdateNow answers an immediate update or
     * the update-now button, and onUpdateLater answers the later button.
     */
    public interface UpdateChoice {
        void onNoUpdate();

        void onUpdateLater();

        void onUpdateNow();
    }

    public static boolean isPopupUpdateWindow() {
        return popupUpdateWindow;
    }

    public static void setPopupUpdateWindow(boolean popupUpdateWindow) {
        SyvolorPlayUpdateWindowActivity.popupUpdateWindow = popupUpdateWindow;
    }

    @Override
    public void initView() {
        try {
            setupViews();
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    protected void setupViews() {
        View mainView = getMainView();
        setContentLayout(ResourceUtil2.getResourceId(getContext(), "layout", "witchsplay_update_window"));
        // Assigned only here, so renderView and the goto methods need this screen to have set up
        // its views first.
        mViewFlipper = (ViewFlipper) mainView.findViewById(ResourceUtil2.getResourceId(getContext(), "id", "witchsplay_init_window_viewfilper"));
        renderView();
    }

    static void renderView() {
        // The page is switched before the buttons are looked up, because initViews searches the
        // flipper's current child.
        changeView();
        initViews();
    }

    static void initViews() {
        View currentView = mViewFlipper.getCurrentView();
        // For example, after gotoUpdateForceBox, index 1 selects the forced page, which binds only
        // the update-now button.
        switch (mWindowIndex) {
            case 0:
                initUpdateOptionBox(currentView);
                break;
            case 1:
                initUpdateForceBox(currentView);
                break;
            case 2:
                initUpdatingBox(currentView);
                break;
        }
        initListener();
    }

    static void changeView() {
        // Animations are set and the page is changed only when the shown child differs, so
        // re-rendering the same page does not replay the slide.
        if (mViewFlipper.getDisplayedChild() != mWindowIndex) {
            ResourceUtils.setInAnimation(mContext, mViewFlipper, ResourceUtil2.getResourceId(mContext, "anim", "witchsplay_slide_up_in"));
            ResourceUtils.setOutAnimation(mContext, mViewFlipper, ResourceUtil2.getResourceId(mContext, "anim", "witchsplay_slide_down_out"));
            mViewFlipper.setDisplayedChild(mWindowIndex);
        }
    }

    static void initUpdateForceBox(View view) {
        mUpdateRightnowBtn = (Button) view.findViewById(ResourceUtil2.getResourceId(mContext, "id", "witchsplay_updateRightnow"));
    }

    static void initUpdateOptionBox(View view) {
        mUpdateRightnowBtn = (Button) view.findViewById(ResourceUtil2.getResourceId(mContext, "id", "witchsplay_updateRightnow"));
        mUpdateLaterBtn = (Button) view.findViewById(ResourceUtil2.getResourceId(mContext, "id", "witchsplay_updateLater"));
    }

    static void initUpdatingBox(View view) {
        mShowProgress = (ProgressBar) view.findViewById(ResourceUtil2.getResourceId(mContext, "id", "witchsplay_update_progressbar"));
    }

    private static void initListener() {
        if (mUpdateRightnowBtn != null) {
            mUpdateRightnowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SyvolorPlayUpdateWindowActivity.updateChoice.onUpdateNow();
                    // After the caller is told to update, the window moves to the progress page,
                    // where setProgress can drive the bar.
                    SyvolorPlayUpdateWindowActivity.gotoUpdatingBox();
                }
            });
        }
        if (mUpdateLaterBtn != null) {
            mUpdateLaterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Only the callback runs; the window stays on its current page.
                    SyvolorPlayUpdateWindowActivity.updateChoice.onUpdateLater();
                }
            });
        }
    }

    static void gotoUpdatingBox() {
        mWindowIndex = 2;
        renderView();
    }

    static void gotoUpdateOptionBox() {
        mWindowIndex = 0;
        renderView();
    }

    static void gotoUpdateForceBox() {
        mWindowIndex = 1;
        renderView();
    }

    static void showUpdateWindowByType(int type) {
        if (type == UpdateType.TYPE_NONE) {
            // No page change here, only the callback.
            updateChoice.onNoUpdate();
        } else if (type == UpdateType.TYPE_FORCE) {
            // For example, a forced type with the window off calls onUpdateNow at once and never
            // touches the flipper.
            if (!popupUpdateWindow) {
                updateChoice.onUpdateNow();
            } else {
                gotoUpdateForceBox();
            }
        } else if (type == UpdateType.TYPE_OPTION) {
            if (!popupUpdateWindow) {
                updateChoice.onUpdateNow();
            } else {
                gotoUpdateOptionBox();
            }
        }
    }

    /**
     * Ignored until the progress page has been rendered and its bar found; the value is passed
     * straight to the ProgressBar.
     */
    public static void setProgress(int i) {
        if (mShowProgress != null) {
            mShowProgress.setProgress(i);
        }
    }

    public static void popupUpdateChoiceBox(Context context, int updateType, UpdateChoice uc) {
        mContext = context;
        updateChoice = uc;
        // The window is requested before routing, so the page change below runs after the activity
        // start has been asked for.
        if (popupUpdateWindow) {
            BaseActivity.PopupWindow(context, SyvolorPlayUpdateWindowActivity.class);
        }
        showUpdateWindowByType(updateType);
    }
}
