/*
 * Shows an auto-login screen that greets the user by a name set earlier through the static setter.
 * If no name was set, it uses a visitor label instead. The switch-account button is hidden and the
 * title gets 40dp of padding on each side. Closing the screen resets the stored name.
 */
package com.syvolor.paysdk;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.StringUtil;
import com.syvolor.util.DensityUtil;
import com.syvolor.paysdk.acitivity.BaseActivity;

public class LZLoginTitle extends BaseActivity {
    private static String mUserName = "";

    public static void setUserName(String mUserName) {
        LZLoginTitle.mUserName = mUserName;
    }

    @Override
    public void initView() {
        View mainView = getMainView();
        mBaseLoadingLayout.setVisibility(View.VISIBLE);
        setContentLayout(ResourceUtil2.getResourceId(getContext(), "layout", "witchsplay_autologin_layout"));
        TextView textView = (TextView) mainView.findViewById(ResourceUtil2.getResourceId(getContext(), "id", "witchsplay_auto_login_text"));
        ((Button) mainView.findViewById(ResourceUtil2.getResourceId(getContext(), "id", "witchsplay_auto_login_swtich_account_btn"))).setVisibility(View.GONE);
        View titleView = getMainView().findViewById(ResourceUtil2.getResourceId(getContext(), "id", "syvolor_auto_login_title"));
        titleView.setPadding(DensityUtil.dpToPx(getContext(), 40f), titleView.getPaddingTop(), DensityUtil.dpToPx(getContext(), 40f), titleView.getPaddingBottom());
        String stringByName = getStringByName("witchsplay_visitor_user");
        // The label is the auto-login text followed directly by the stored name, or by the visitor
        // string when the name is null or empty; for example, name "amy" gives the toast text plus
        // "amy".
        textView.setText(getStringByName("witchsplay_auto_login_toast") + (!StringUtil.isEmpty(mUserName) ? mUserName : stringByName));
    }

    @Override
    public void Finish() {
        // Cleared before finishing, so a later screen opened without a new setUserName call falls
        // back to the visitor label.
        mUserName = "";
        super.Finish();
    }
}
