package com.syvolor.paysdk.command;

import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.command.InvokeParam;
import com.stone.endpoints.UrlConfig;

import java.util.Locale;

/**
 * Opens the user agreement page, the Chinese one for a Chinese locale.
 */
public class ShowAgreementCmd extends IComandImpl {

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return param.getContext() != null;
    }

    @Override
    public void doInvoke(InvokeParam param) {
        String url = "zh".equals(Locale.getDefault().getLanguage())
                ? UrlConfig.agreementZhShowUrl() : UrlConfig.agreementShowUrl();
        GamiWebviewActivity.startWebPage(param.getContext(), url, 3993, true, null);
    }

    @Override
    public Object returnValue(String command, Object... params) {
        return null;
    }
}
