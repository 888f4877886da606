/*
 * Screen that shows the init prompt layout. It is opened through popupInitPromptWindow only while
 * the static flag is true; that flag starts true and no shown code changes it.
 */
package com.syvolor.paysdk;

import android.content.Context;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.paysdk.acitivity.BaseActivity;

public class SyvolorInitPromptActivity extends BaseActivity {
    private static boolean popupInitPromptWindow = true;

    @Override
    public void initView() {
        // Failures while inflating are logged, not rethrown.
        try {
            setupViews();
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    protected void setupViews() {
        getMainView();
        setContentLayout(ResourceUtil2.getResourceId(getContext(), "layout", "witchsplay_init_window_prompt"));
    }

    public static void popupInitPromptWindow(Context context) {
        if (popupInitPromptWindow) {
            BaseActivity.PopupWindow(context, SyvolorInitPromptActivity.class);
        }
    }
}
