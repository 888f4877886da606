/*
 * Runs one named account command, passed as a command string plus a result callback. It first
 * parses an optional third parameter, then builds callback adapters, then dispatches through a
 * switch to LoginManager2. Results reach the caller through SdkResultBuilder deliveries to the
 * GamiSDKSeniorCallback, keyed by CODE: 0 success, 1 failure, 2 cancel and 3 for a started notice.
 * The four UI login commands are also timed: a start analytics event goes out before dispatch, and
 * an end report is sent when the login listener fires. returnValue gives nothing back; results
 * arrive only through the callback.
 */
package com.syvolor.paysdk.command;

import android.graphics.Bitmap;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.GamiSDKSeniorCallback;
import com.lanvevex.paysdk.model.GamiSDKResult;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.analyze.TimeCostTracker;
import com.syvolor.debugInfo.DebugInfoStore;
import com.syvolor.paysdk.LoginManager2;
import com.syvolor.paysdk.data.SdkResultBuilder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CmdSdkSeniorCall extends IComandImpl {

    private static final String CMD_LOGIN_FACEBOOK_LONGZHU = "LOGIN_FB_LONGZHU";

    /**
     * Adapts LoginManager2 register callbacks for login_without_ui and register_without_ui, so the
     * caller can receive a started result with code 3 followed by a final result with code 0 or 1.
     */
    private final class AccountCallbackAdapter implements LoginManager2.RegisterCallback {

        private GamiSDKSeniorCallback callback;

        public AccountCallbackAdapter(GamiSDKSeniorCallback callback) {
            this.callback = callback;
        }


        @Override
        public void onStart(String lastUser) {
            // Carries the last user name before the outcome is known; the final result comes as a
            // separate delivery to the same callback.
            SdkResultBuilder.newInstance()
                .put(GamiSDKResult.CODE, 3)
                .put(GamiSDKResult.LOGIN_ACCOUNT, lastUser)
                .deliver(callback);

        }

        @Override
        public void onSuccess(String account, String nick, String uid, String sessionToken, int type) {
            SdkResultBuilder.newInstance()
                .put(GamiSDKResult.CODE, 0)
                .put(GamiSDKResult.LOGIN_ACCOUNT, account)
                .put(GamiSDKResult.ACCOUNT_NICK_NAME, nick)
                .put(GamiSDKResult.ACCOUNT_TYPE, type)
                .put(GamiSDKResult.ACCOUNT_UID, uid)
                .put(GamiSDKResult.ACCOUNT_SESSIONTOKEN, sessionToken)
                .deliver(callback);
        }

        @Override
        public void onFailure(String account, String errMsg, int errCode) {
            // The LoginManager2 error code goes under LOGIN_FAIL_CODE and its message under MSG.
            SdkResultBuilder.newInstance()
                .put(GamiSDKResult.CODE, 1)
                .put(GamiSDKResult.LOGIN_FAIL_CODE, errCode)
                .put(GamiSDKResult.MSG, errMsg)
                .deliver(callback);
        }
    }

    @Override
    public void doInvoke(InvokeParam invokeParam) {
        // A wrong type for either the command or the callback ends the call after a log line, and
        // nothing is delivered to the callback.
        if ((!(invokeParam.getParam(0) instanceof String)) ||
                (!(invokeParam.getParam(1) instanceof GamiSDKSeniorCallback))) {
            LogUtil.e("SDKSeniorCall param error");
            return;
        }
        String cmd = (String) invokeParam.getParam(0);
        TimeCostTracker tracker = null;
        Map<String, Object> extra = new HashMap<>();
        // Only these four UI login commands get the start event and a timer; for every other
        // command the tracker stays null and the listener skips its end report.
        if (cmd.equals("loginFacebook")
                || cmd.equals("loginGuest")
                || cmd.equals("loginAccount")
                || cmd.equals("loginAuto")) {
            extra.put("cmd", cmd);
            AnalyticsReporter.getInstance().reportEvent(invokeParam.getContext(), "SDK_showLoginView_start", extra);
            LogUtil.i("print event order: SDK_showLoginView_start");
            // The timer is named after the end event, and report in the listener sends it with the
            // cmd param attached here.
            tracker = TimeCostTracker.start("SDK_showLoginView_end");
            tracker.putParam("cmd", cmd);
        }

        final GamiSDKSeniorCallback callback = (GamiSDKSeniorCallback) invokeParam.getParam(1);
        // Effectively final copy so the anonymous listener can capture the tracker.
        final TimeCostTracker finalTracker = tracker;
        // Shared by every command that shows or performs a login; each branch delivers its result
        // first and then, if a timer exists, reports the end.
        LoginManager2.LoginCallback listener = new LoginManager2.LoginCallback() {

            @Override
            public void onSuccess(int type, String nickName, String accountUid, String sessionToken) {
                SdkResultBuilder.newInstance()
                    .put(SdkResultBuilder.CODE, 0)
                    .put(SdkResultBuilder.ACCOUNT_TYPE, type)
                    .put(SdkResultBuilder.ACCOUNT_UID, accountUid)
                    .put(SdkResultBuilder.ACCOUNT_SESSION_TOKEN, sessionToken)
                    .put(SdkResultBuilder.ACCOUNT_NICK_NAME, nickName)
                    .deliver(callback);
                if (finalTracker != null) {
                    finalTracker.report(invokeParam.getContext());
                    LogUtil.i("print event order: SDK_showLoginView_end");
                }
            }

            @Override
            public void onError(int code, String msg) {
                SdkResultBuilder.newInstance()
                    .put(GamiSDKResult.CODE, 1)
                    .put(GamiSDKResult.LOGIN_FAIL_CODE, code)
                    .put(GamiSDKResult.MSG, msg)
                    .deliver(callback);
                if (finalTracker != null) {
                    finalTracker.report(invokeParam.getContext());
                    LogUtil.i("print event order: SDK_showLoginView_end");
                }
            }

            @Override
            public void onDismiss() {
                // Dismissal is reported as CODE 1 with LOGIN_FAIL_CODE 2 and MSG forbidden,
                // whereas onError passes on the code from LoginManager2.
                SdkResultBuilder.newInstance()
                    .put(SdkResultBuilder.CODE, 1)
                    .put(SdkResultBuilder.MSG, "forbidden")
                    .put(SdkResultBuilder.LOGIN_FAIL_CODE, 2)
                    .deliver(callback);
                if (finalTracker != null) {
                    finalTracker.report(invokeParam.getContext());
                }

            }

            @Override
            public void onCancel() {
                // Cancel carries only CODE 2, with no message or account fields.
                SdkResultBuilder.newInstance()
                    .put(SdkResultBuilder.CODE, 2)
                    .deliver(callback);
                if (finalTracker != null) {
                    finalTracker.report(invokeParam.getContext());
                    LogUtil.i("print event order: SDK_showLoginView_end");
                }
            }
        };

        // Defaults used when no third parameter applies: empty account, password and customer id,
        // and auto login on.
        String defaultAccount = "";
        String defaultPsw = "";
        String customerId = "";
        boolean autoLogin = true;
        // A third parameter is read only when exactly three are passed: a String becomes the
        // customer id for LOGIN_FB_LONGZHU, and an Object[] becomes either the auto login flag or
        // an account and password pair; for example {"login_without_ui", cb, new Object[]{"user1",
        // "pw1"}} sets defaultAccount to user1 and defaultPsw to pw1.
        if (invokeParam.getParams().length == 3 && invokeParam.getParam(2) instanceof String) {
            customerId = (String) invokeParam.getParam(2);
        } else if (invokeParam.getParams().length == 3 && invokeParam.getParam(2) instanceof Object[]) {
            Object[] loginParams = (Object[]) invokeParam.getParam(2);
            // Other array lengths keep the defaults; elements must be a Boolean or two Strings,
            // otherwise the cast throws.
            if (loginParams.length == 1) {
                //1 auto login
                autoLogin = (boolean) loginParams[0];
            } else if (loginParams.length == 2) {
                // 2 account password
                defaultAccount = (String) loginParams[0];
                defaultPsw = (String) loginParams[1];
            }
        }

        // Used only by register_confirm; on success the saved image goes under
        // BITMAP_SYVOLOR_SDK_RESULT_PARAM and its path under MSG.
        LoginManager2.ScreenshotCallback screenshotCallback = new LoginManager2.ScreenshotCallback() {
            @Override
            public void onSaved(Bitmap bitmap, String path) {
                SdkResultBuilder.newInstance()
                    .put(GamiSDKResult.CODE, 0)
                    .put(GamiSDKResult.BITMAP_SYVOLOR_SDK_RESULT_PARAM, bitmap)
                    .put(GamiSDKResult.MSG, path)
                    .deliver(callback);
            }

            @Override
            public void onError(String msg) {
                SdkResultBuilder.newInstance().put(GamiSDKResult.CODE, 1)
                    .put(GamiSDKResult.MSG, msg)
                    .deliver(callback);
            }
        };

        // Used only by get_login_history; the insertion-ordered map is delivered as it arrives,
        // under LOGIN_HISTORY.
        LoginManager2.AccountListCallback accountListCallback = new LoginManager2.AccountListCallback() {
            @Override
            public void onSuccess(LinkedHashMap<String, String> result) {
                SdkResultBuilder.newInstance()
                    .put(GamiSDKResult.CODE, 0)
                    .put(GamiSDKResult.LOGIN_HISTORY, result)
                    .deliver(callback);
            }

            @Override
            public void onError(String msg) {
                SdkResultBuilder.newInstance()
                    .put(GamiSDKResult.CODE, 1)
                    .put(GamiSDKResult.MSG, msg)
                    .deliver(callback);
            }
        };

        // Matching is exact and case sensitive. forgotten_password, openLiveChat and
        // click_agreement only open a view and deliver nothing to the callback. Unknown strings
        // get CODE 1 with cmd not found.
        switch (cmd) {
            case "loginFacebook":
                LogUtil.d("SeniorCall LOGIN_FACEBOOK");
                LoginManager2.getInstance().loginWithFacebook(invokeParam.getContext(), listener);
                break;
            case CMD_LOGIN_FACEBOOK_LONGZHU:
                LogUtil.d("SeniorCall LOGIN_FB_LONGZHU");
                LoginManager2.getInstance().loginWithSavedFacebookAccount(invokeParam.getContext(), listener, customerId);
                break;
            // Uses the shared listener but is not in the timed list above, so no start event or
            // end report is sent.
            case "LOGIN_GUEST_LZ":
                LogUtil.d("SeniorCall LOGIN_GUEST_LZ");
                LoginManager2.getInstance().loginWithGuestAccount(invokeParam.getContext(), listener);
                break;
            case "loginAccount":
                LogUtil.d("SeniorCall LOGIN_ACCOUNT");
                LoginManager2.getInstance().showLoginNormalAccount(invokeParam.getContext(), listener);
                break;
            case "forgotten_password":
                LogUtil.d("SeniorCall forget psw");
                LoginManager2.getInstance().showResetPasswordView(invokeParam.getContext());
                break;
            case "openLiveChat":
                LogUtil.d("SeniorCall OPEN_LIVE_CHAT");
                LoginManager2.getInstance().showLiveChat(invokeParam.getContext());
                break;
            case "loginGuest":
                LogUtil.d("SeniorCall LOGIN_GUEST");
                LoginManager2.getInstance().showLoginGuestAccount(invokeParam.getContext(), listener);
                break;
            case "register":
                LogUtil.d("SeniorCall REGISTER");
                LoginManager2.getInstance().showRegisterAccount(invokeParam.getContext(), listener);
                break;
            // autoLogin is true unless a one-element Object[] third parameter set it to false.
            case "loginAuto":
                LogUtil.d("SeniorCall LOGIN_AUTO");
                LoginManager2.getInstance()
                    .tryAutoLogin(invokeParam.getContext(), autoLogin, listener);
                break;
            case "click_agreement":
                LogUtil.d("SeniorCall CLICK_AGREEMENT");
                LoginManager2.getInstance().showAgreement(invokeParam.getContext());
                break;
            case "checkFbAccessable":
                LogUtil.d("SeniorCall CHECK_FB_ACCESSABLE");
                // On success the returned string is delivered under ACCOUNT_NICK_NAME with CODE 0;
                // failure sends only CODE 1.
                LoginManager2.getInstance().fetchInviteCode(invokeParam.getContext(),
                    new LoginManager2.TokenCallback() {

                        @Override
                        public void onSuccess(String msg) {
                            SdkResultBuilder.newInstance()
                                .put(SdkResultBuilder.CODE, 0)
                                .put(SdkResultBuilder.ACCOUNT_NICK_NAME, msg)
                                .deliver(callback);
                        }

                        @Override
                        public void onFailure() {
                            SdkResultBuilder.newInstance()
                                .put(SdkResultBuilder.CODE, 1)
                                .deliver(callback);

                        }
                    });
                break;
            case "login_without_ui":
                LogUtil.d("SeniorCall login without ui");
                // Uses the account and password from a two-element Object[] third parameter;
                // without one, both are empty strings.
                LoginManager2.getInstance().loginWithAccount(invokeParam.getContext(), defaultAccount, defaultPsw, new AccountCallbackAdapter(callback));
                break;
            case "register_without_ui":
                LogUtil.d("SeniorCall register without ui");
                LoginManager2.getInstance().registerAccount(invokeParam.getContext(), defaultAccount, defaultPsw, new AccountCallbackAdapter(callback));
                break;
            case "register_confirm":
                LogUtil.d("SeniorCall register confirm");
                LoginManager2.getInstance().saveScreenshot(invokeParam.getContext(), screenshotCallback);
                break;
            case "get_login_history":
                LogUtil.e("SeniorCall,get Login History");
                LoginManager2.getInstance();
                LoginManager2.listAccounts(invokeParam.getContext(), accountListCallback);
                break;
            default:
                LogUtil.d("SeniorCall CODE_FAIL");
                SdkResultBuilder.newInstance()
                    .put(SdkResultBuilder.CODE, 1)
                    .put(SdkResultBuilder.MSG, "cmd not found")
                    .deliver(callback);
        }

    }

    @Override
    protected boolean isParamCorrect(InvokeParam invokeParam) {
        // The command text is stored for debug info before the length check, so rejected calls
        // also record it.
        DebugInfoStore.setExtInfo(getClass(), "cmd:" + invokeParam.getParam(0));
        // Only the count is checked here; the types of the first two parameters are checked in
        // doInvoke.
        return invokeParam.getParams().length >= 2;
    }

    @Override
    public Object returnValue(String name, Object... args) {
        // Always null; this command answers only through the callback.
        return null;
    }
}
