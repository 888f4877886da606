package com.syvolor.paysdk.command;

import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.analyze.AnalyticsReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * The game tells the SDK that a download from its CDN failed: [String url, optional error detail].
 * The failure is reported as the analytics event "SDK_cdn_error" with the url and the error.
 */
public class CdnErrorCmd extends IComandImpl {

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return param.getParams() != null && param.getParams().length > 0;
    }

    @Override
    public void doInvoke(InvokeParam param) {
        Object[] params = param.getParams();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("url", String.valueOf(params[0]));
        if (params.length > 1 && params[1] != null) {
            map.put("error", String.valueOf(params[1]));
        }
        AnalyticsReporter.getInstance().reportEvent(param.getContext(), "SDK_cdn_error", map);
    }

    @Override
    public Object returnValue(String key, Object... params) {
        return null;
    }
}
