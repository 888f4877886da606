/*
 * Opens the user center for the current player. It first reports the open event to analytics. If
 * the player is logged in, either the account-binding prompt is shown, or a main-page URL carrying
 * the account's game uid, session token and device fingerprint is opened in a dialog or a webview
 * activity, as set in SyvolorConfig. If the player is not logged in, a toast asks them to log in
 * first.
 */
package com.syvolor.paysdk.command;

import android.app.Activity;
import android.content.Context;

import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.command.InvokeParam;
import com.stone.endpoints.UrlConfig;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.SyvolorWebViewAccountDialog;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.callback.AskBindManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;

import java.util.HashMap;
import java.util.Map;

public class UserCenterCmd  extends IComandImpl {
    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return true;
    }

    @Override
    public void doInvoke(InvokeParam param) {
        Context ctx = param.getContext();
        // A null context returns before the analytics event, so nothing is reported.
        if (null == ctx) {
            return;
        }

        Map<String,Object> map = new HashMap<>();
        map.put("from","cmd");
        AnalyticsReporter.getInstance().reportEvent(param.getContext(), "SDK_open_user_center", map);
        LogUtil.d("buoy item to usercenter");
        Context context = param.getContext();
        if (SdkCallbackManager.isLoggedIn()){
            // When hasBind is true, the binding prompt is shown in place of the user center, and
            // no page opens.
            if (hasBind(context))
                AskBindManager.getInstance().showAskBindDialog(context);
            else {
                String gameuid = SyvolorAccountManager.getInstance(context).getCurrentAccount().getGameUid();
                String sessiontoken = SyvolorAccountManager.getInstance(context).getCurrentAccount().getSessionToken();
                String finger = FingerInfo.getFinger(context).getUid(context);
                // For gameuid "g1", token "t1" and fingerprint "p1", this yields the main page URL
                // followed by "?from=android-sdk&gameuid=g1&sessiontoken=t1&puid=p1". The values
                // are joined without encoding.
                String url = UrlConfig.mainPageUrl()
                        + "?from=android-sdk"
                        + "&gameuid=" + gameuid
                        + "&sessiontoken=" + sessiontoken
                        + "&puid=" + finger;
                if (SyvolorConfig.isAllViewInDialog(context)){
                    // In dialog mode the context must be an Activity, or the cast throws
                    // ClassCastException.
                    SyvolorWebViewAccountDialog.show((Activity) context, url);
                } else {
                    GamiWebviewActivity.startWebPage(context, url, 3993, true, null);
                }
            }
        } else {
            // If the string resource is missing, the empty fallback is shown.
            ToastUtil.showLongAtCenter(ResourceUtil2.getString(context, "witchsplay_buoy_should_login_first", ""), context);
        }
    }

    /**
     * Returns true only when all three checks hold: the static shouldSkipAskBind, no binding
     * dialog already shown, and shouldShowDialog.
     */
    public boolean hasBind(Context context){
        AskBindManager.getInstance();
        return AskBindManager.shouldSkipAskBind(context) && !AskBindManager.getInstance().isShown() && AskBindManager.getInstance().shouldShowDialog(context);
    }

    @Override
    public Object returnValue(String serviceName, Object... params) {
        return null;
    }
}
