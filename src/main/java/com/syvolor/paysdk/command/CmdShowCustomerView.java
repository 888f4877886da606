/*
 * Reports an SDK_open_live_chat analytics event, then opens live chat. The config flag is read on
 * each call, and the event is sent before either the dialog or the activity opens.
 */
package com.syvolor.paysdk.command;

import android.content.Context;

import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.BaseWebDialog;
import com.syvolor.paysdk.config.SyvolorConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows live chat, either in a dialog or in a web view activity, depending on config.
 */
public class CmdShowCustomerView extends IComandImpl {

    @Override
    public void doInvoke(InvokeParam invokeParam) {
        Context context = invokeParam.getContext();

        Map<String, Object> extra = new HashMap<>();
        // Every call through this command tags the event with from=cmd.
        extra.put("from", "cmd");
        AnalyticsReporter.getInstance().reportEvent(context, "SDK_open_live_chat", extra);

        if (SyvolorConfig.isLivechat_show_in_dialog(context)) {
            BaseWebDialog.show(context);
        } else {
            GamiWebviewActivity.startLiveChat(context);

        }
    }

    @Override
    protected boolean isParamCorrect(InvokeParam invokeParam) {
        return true;
    }

    @Override
    public Object returnValue(String name, Object... args) {
        return null;
    }
}
