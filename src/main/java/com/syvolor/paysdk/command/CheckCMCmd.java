package com.syvolor.paysdk.command;

import android.content.Context;

import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.lanvevex.paysdk.interfaces.CMCallbackListener;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * command_check_cm: asks the account-list server about this device and answers the game's
 * CMCallbackListener with true when the server answers state.code 0. The result also gates the
 * launch report of sdk_init when the debug config "usecheckcm" is set: InitSDKService waits for
 * getCheckCmResult and reads cmCallbackFlag.
 */
public class CheckCMCmd extends IComandImpl {
    /** Set once the check has finished, whatever its answer. */
    public static volatile boolean getCheckCmResult = false;
    /** The answer of the last finished check. */
    public static volatile boolean cmCallbackFlag = false;

    @Override
    public void doInvoke(final InvokeParam param) {
        SdkCallbackManager.setCMListener((CMCallbackListener) param.getParam(0));
        final Context context = param.getContext();
        ThreadUtil2.runInNewThread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("cpid", PaySdkConfig.getInstance(context).getCpidForLog()));
                params.add(new BasicNameValuePair("gameid", PaySdkConfig.getInstance(context).getGameIdForLog()));
                params.add(new BasicNameValuePair("channel", PaySdkConfig.getInstance(context).getChannel(context)));
                String response = HttpRequestBuilder.create(context, UrlConfig.checkCmcUrl(), params,
                        HeaderManager.instance.getHeaders()).setShowLoading(false).setCache(false).execute();
                boolean isCM = false;
                try {
                    isCM = response != null && new JSONObject(response).getJSONObject("state").getInt("code") == 0;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                cmCallbackFlag = isCM;
                getCheckCmResult = true;
                final boolean result = isCM;
                ThreadUtil2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CMCallbackListener listener = SdkCallbackManager.getCMListener();
                        if (listener != null) {
                            listener.CMCallback(result);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return param.getParams() != null && param.getParams().length >= 1
                && param.getParam(0) instanceof CMCallbackListener;
    }

    @Override
    public Object returnValue(String key, Object... params) {
        return null;
    }
}
