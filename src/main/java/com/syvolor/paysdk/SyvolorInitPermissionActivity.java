/*
 * Permission prompt screen. Its confirm button stores a persisted consent flag, then opens the
 * init prompt or closes the current SDK screen. Its cancel button only shows a blocking notice.
 * popupPermissionWindow is the entry point and uses the static showing flag to avoid opening the
 * screen twice. needToPopPermissionWindow returns false for every context, so
 * popupPermissionWindow always returns false without opening anything.
 */
package com.syvolor.paysdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.paysdk.acitivity.BaseActivity;
import com.syvolor.paysdk.command.SDKInitCmd;
import com.syvolor.paysdk.command.SDKInitWithMutiParamsCmd;
import com.syvolor.paysdk.func.PayFlow;

public class SyvolorInitPermissionActivity extends BaseActivity {
    /**
     * Preference file and key under which the consent boolean is read and written. Both are
     * non-final statics, so reassigning them moves where the flag lives.
     */
    public static String PREFERENCE_NAME_GG_ConfirmPermission = "GUser_ConfirmPermission";
    public static String PREFERENCE_KEY_GG_ConfirmPermission = "KEY_GUser_ConfirmPermission";
    /**
     * True from the moment the window is requested until confirm is pressed; cancel leaves it set.
     */
    public static boolean showing = false;
    Button mCancelBtn;
    Button mConfirmBtn;

    public static boolean needToPopPermissionWindow(Context context) {
        Log.e("djtest", "needToPopPermissionWindow--false-2");
        return false;
    }

    @Override
    public void initView() {
        // Any failure while building the views is logged instead of propagated, which leaves the
        // screen without its content.
        try {
            setupViews();
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    protected void setupViews() {
        View mainView = getMainView();
        setContentLayout(ResourceUtil2.getResourceId(getContext(), "layout", "witchsplay_permission_window_prompt"));
        this.mConfirmBtn = (Button) mainView.findViewById(ResourceUtil2.getResourceId(getContext(), "id", "witchsplay_permission_window_confirm"));
        this.mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Consent is persisted before the next screen is chosen, so
                // isGUserConfirmPermission returns true from here on.
                SyvolorInitPermissionActivity.setGUserConfirmPermission(SyvolorInitPermissionActivity.this.getContext(), true);
                SyvolorInitPermissionActivity.showing = false;
                // The init prompt follows only when an init command asked for UI and the pay flow
                // has finished initialising; otherwise the current base activity, if there is one,
                // is closed.
                if ((SDKInitWithMutiParamsCmd.withUI || SDKInitCmd.withUI) && PayFlow.initialized) {
                    SyvolorInitPromptActivity.popupInitPromptWindow(SyvolorInitPermissionActivity.this.getContext());
                } else {
                    BaseActivity baseActivity = BaseActivity.getBaseActivity();
                    if (baseActivity != null) {
                        baseActivity.Finish();
                    }
                }
            }
        });
        this.mCancelBtn = (Button) mainView.findViewById(ResourceUtil2.getResourceId(getContext(), "id", "witchsplay_permission_window_cancel"));
        this.mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Cancel neither closes the screen nor stores anything. It only shows a notice,
                // and the user stays on this screen.
                SyvolorInitPermissionActivity.this.showNormalDialog(SyvolorInitPermissionActivity.this.getContext());
            }
        });
    }

    public static boolean popupPermissionWindow(Context context) {
        if (!needToPopPermissionWindow(context)) {
            return false;
        }
        // Repeated calls while showing is true skip opening a second window but still report true.
        if (!showing) {
            BaseActivity.PopupWindow(context, SyvolorInitPermissionActivity.class);
            showing = true;
        }
        return true;
    }

    /**
     * Defaults to false when nothing has been stored yet.
     */
    public static boolean isGUserConfirmPermission(Context context) {
        return PrefsUtil.getBoolean(context, PREFERENCE_NAME_GG_ConfirmPermission, PREFERENCE_KEY_GG_ConfirmPermission, false);
    }

    public static void setGUserConfirmPermission(Context context, boolean TrueOrFalse) {
        PrefsUtil.putBoolean(context, PREFERENCE_NAME_GG_ConfirmPermission, PREFERENCE_KEY_GG_ConfirmPermission, Boolean.valueOf(TrueOrFalse));
    }

    private void showNormalDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable by back press or outside touch, so only the confirm button dismisses the
        // notice.
        builder.setCancelable(false);
        builder.setMessage("Only confirm the permission can you have the basic game experience.");
        builder.setPositiveButton(ResourceUtil2.getString(context, "witchsplay_btn_notice_confirm", "Confirm"), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }
}
