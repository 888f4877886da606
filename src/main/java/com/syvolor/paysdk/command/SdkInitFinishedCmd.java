package com.syvolor.paysdk.command;

import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.paysdk.SyvolorInitPromptActivity;
import com.syvolor.paysdk.acitivity.BaseActivity;

/**
 * on_sdk_init_finished, invoked by SdkCallbackManager.notifyInitSuccess with the game's activity,
 * which may be null: closes the init prompt window sdk_init opened. (InitSDKService counts the
 * launch.)
 */
public class SdkInitFinishedCmd extends IComandImpl {

    @Override
    public void doInvoke(InvokeParam param) {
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
