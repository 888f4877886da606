package com.syvolor.paysdk.command;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.config.GamiInitSimpleParams;
import com.lanvevex.paysdk.interfaces.InitCallbackListener;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.switcher.params.InnerInitSimpleParams;

/**
 * sdk_init with the simple options. Params: [0] Activity, [1] GamiInitSimpleParams (may be null),
 * [2] InitCallbackListener. The Facebook app id becomes the in-code default, the UI choice is
 * passed on to sdk_init, and a chosen screen orientation replaces the landscape sdk_init sets.
 */
public class SDKInitWithMutiParamsCmd extends IComandImpl {
    public static boolean withUI = true;

    @Override
    public void doInvoke(InvokeParam param) {
        InnerInitSimpleParams options = InnerInitSimpleParams.create(InnerInitSimpleParams.class,
                (GamiInitSimpleParams) param.getParam(1));
        withUI = options.isWithUI();
        if (!TextUtils.isEmpty(options.getFacebookAppid())) {
            SyvolorConfig.setDefFacebookAccountAppid(options.getFacebookAppid());
        }
        Activity activity = (Activity) param.getParam(0);
        CommandManager.getInstance().invoke(CommandManager.COMMAND_SDK_INIT, InvokeParam.Create()
                .setContext(param.getContext()).setParams(activity, null, param.getParam(2), withUI));
        if (options.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (options.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return param.getParams() != null && param.getParams().length >= 3
                && param.getParam(0) instanceof Activity
                && (param.getParam(1) == null || param.getParam(1) instanceof GamiInitSimpleParams)
                && param.getParam(2) instanceof InitCallbackListener;
    }

    @Override
    public Object returnValue(String key, Object... params) {
        return null;
    }
}
