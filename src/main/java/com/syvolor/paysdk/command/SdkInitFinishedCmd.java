package com.syvolor.paysdk.command;

import com.lanvevex.common.util.LauncherUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.paysdk.SyvolorInitPromptActivity;
import com.syvolor.paysdk.acitivity.BaseActivity;

/**
 * on_sdk_init_finished, invoked by SdkCallbackManager.notifyInitSuccess with the game's activity,
 * which may be null: records this launch for the launch statistics and closes the init prompt
 * window sdk_init opened.
 */
public class SdkInitFinishedCmd extends IComandImpl {

    @Override
    public void doInvoke(InvokeParam param) {
        if (param.getContext() != null) {
            LauncherUtil.onLauncher(param.getContext());
        }
        BaseActivity window = BaseActivity.getBaseActivity();
        if (window instanceof SyvolorInitPromptActivity) {
            window.Finish();
        }
    }

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return true;
    }

    @Override
    public Object returnValue(String key, Object... params) {
        return null;
    }
}
