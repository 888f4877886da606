/*
 * Opens the subscription web page for a logged-in user. openSubscriptionPage requires non-blank
 * action, subscriber_id and skuid. It builds the main page URL with the account's game uid and
 * session token plus the device id, and shows it in a dialog or a web view activity as
 * SyvolorConfig decides. Success returns subscriberId and skuid. Not being logged in, or any
 * exception, is reported through onFailed.
 */
package com.syvolor.paysdk.universal.command;

import android.app.Activity;
import android.content.Context;

import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.SyvolorWebViewAccountDialog;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.universal.BaseUniversalCmd;
import com.syvolor.paysdk.universal.annotation.CommandMethod;
import com.syvolor.paysdk.universal.annotation.ParamName;
import com.syvolor.paysdk.universal.annotation.UniversalCommand;
import com.syvolor.paysdk.universal.inteface.OpenSubscriptionPageInterface;

@UniversalCommand(name = "open_subscription_page")
public class OpenSubscriptionPageCmd extends BaseUniversalCmd<OpenSubscriptionPageInterface> {

    @Override
    protected void handleParams(String cmdJson) {

    }

    @Override
    protected void handleExt(String cmdJson) {

    }

    @CommandMethod
    public void openSubscriptionPage(@ParamName(name = "action") final String action,
                                     @ParamName(name = "subscriber_id") final String subscriberId,
                                     @ParamName(name = "skuid") final String skuid){
        LogUtil.d("OpenSubscriptionPageCmd000");

        Context context = getContext();
        LogUtil.d(String.format("OpenSubscriptionPageCmd  action:%s,subscriber_id:%s,skuid:%s",action,subscriberId,skuid));
        // All three parameters must be non-blank, or the command fails before any account lookup.
        if(StringUtil.isBlank(action)||StringUtil.isBlank(subscriberId)||StringUtil.isBlank(skuid)) {
            LogUtil.d("OpenSubscriptionPageCmd111");

            getResultCalller().onFailed("action or subscriber_id or skuid is null");
            return;
        }

        try {
            // Only a logged-in session has a current account whose game uid and session token can
            // go into the URL.
            if (SdkCallbackManager.isLoggedIn()) {
               String gameUid = SyvolorAccountManager.getInstance(context).getCurrentAccount().getGameUid();
               String sessionToken = SyvolorAccountManager.getInstance(context).getCurrentAccount().getSessionToken();

                String deviceID = FingerInfo.getFinger(context).getUid(context);
                // The query carries from=android-sdk, gameuid, sessiontoken and puid, the last
                // taken from FingerInfo's uid.
                String url = UrlConfig.mainPageUrl() + "?from=android-sdk&gameuid=" + gameUid + "&sessiontoken=" + sessionToken + "&puid=" + deviceID;

                if (SyvolorConfig.isAllViewInDialog(context)) {
                    // Dialog mode casts the context to Activity. A non-Activity context throws
                    // here and is reported by the catch as onFailed.
                    SyvolorWebViewAccountDialog.show((Activity) context, url);
                } else {
                    GamiWebviewActivity.startWebPage(context, url, 3993, true, null);
                }
                getResultCalller().onSucceed(subscriberId,skuid);
            } else {
                // A user who is not logged in gets both a failure result and a bottom toast.
                getResultCalller().onFailed("Please login in first to query the subscription");
                ToastUtil.showShortAtBottomAlt("Please login in first to query the subscriptions", context);
            }

            LogUtil.d("OpenSubscriptionPageCmd222");

        }catch (Exception e){
            LogUtil.d("OpenSubscriptionPageCmd333");

            e.printStackTrace();
            // Exceptions during URL building or display are reported with their message instead of
            // being thrown back to the invoker.
            getResultCalller().onFailed(e.getMessage());
            return;
        }

    }
}
