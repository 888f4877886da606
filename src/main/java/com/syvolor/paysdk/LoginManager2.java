package com.syvolor.paysdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.Utility;
import com.facebook.login.LoginResult;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.CheckFBAccessableCallbackListener;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.FacebookLoginManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.channel.OpenIdHolder;
import com.syvolor.paysdk.channel.TokenHolder;
import com.syvolor.paysdk.register.LoginTask;
import com.syvolor.paysdk.register.OauthLoginTask;
import com.syvolor.paysdk.register.RegisterTask2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * The logins a game starts through command_senior_call, with or without the login screen. Their
 * results go to the caller's callback, not to the game's login listener; a login still counts as
 * the SDK's logged-in state.
 */
public final class LoginManager2 {

    /** Error code of loginWithAccount and registerAccount when the account or password is empty. */
    public static final int CODE_EMPTY_INPUT = -2;

    public interface LoginCallback {
        void onSuccess(int type, String nickName, String accountUid, String sessionToken);

        void onError(int code, String msg);

        /** The server refused the account (forbidden). */
        void onDismiss();

        void onCancel();
    }

    public interface RegisterCallback {
        void onStart(String lastUser);

        void onSuccess(String account, String nick, String uid, String sessionToken, int type);

        void onFailure(String account, String errMsg, int errCode);
    }

    public interface ScreenshotCallback {
        void onSaved(Bitmap bitmap, String path);

        void onError(String msg);
    }

    public interface AccountListCallback {
        void onSuccess(LinkedHashMap<String, String> result);

        void onError(String msg);
    }

    public interface TokenCallback {
        void onSuccess(String msg);

        void onFailure();
    }

    private static final LoginManager2 instance = new LoginManager2();

    private LoginManager2() {
    }

    public static LoginManager2 getInstance() {
        return instance;
    }

    static void deliverSuccess(Context context, AccountInfo account, LoginCallback callback) {
        SdkCallbackManager.setLoggedIn(true);
        callback.onSuccess(account.getLoginType(), SdkCallbackManager.resolveNickName(context, account),
                account.getPreferredUid(), account.getSessionToken());
    }

    private static com.syvolor.paysdk.register.LoginCallback adapt(final Context context, final LoginCallback callback) {
        return new com.syvolor.paysdk.register.LoginCallback() {
            @Override
            public void onLoginSuccess(AccountInfo accountInfo) {
                deliverSuccess(context, accountInfo, callback);
            }

            @Override
            public void onLoginFailed(int httpCode, int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }

            @Override
            public void onLoginFailed(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }

            @Override
            public void onLoginForbidden(String forbidMsg) {
                callback.onDismiss();
            }
        };
    }

    /**
     * Logs the Facebook user of the token in to the game's server (login type 2), with the name
     * Facebook gives for the user.
     */
    static void loginWithFacebookToken(final Context context, final AccessToken token,
                                       final com.syvolor.paysdk.register.LoginCallback callback) {
        if (token == null) {
            callback.onLoginFailed(-4, ResourceUtil2.getString(context, "witchsplay_login_failed_unknow_error", ""));
            return;
        }
        Utility.getGraphMeRequestWithCacheAsync(token.getToken(), new Utility.GraphMeRequestWithCacheCallback() {
            @Override
            public void onSuccess(JSONObject userInfo) {
                new OauthLoginTask(context, 2, token.getUserId(), token.getToken(),
                        (int) Math.min(token.getExpires().getTime() / 1000, Integer.MAX_VALUE), userInfo.optString("name"), callback).login();
            }

            @Override
            public void onFailure(FacebookException error) {
                callback.onLoginFailed(-3, error.getMessage());
            }
        });
    }

    public void loginWithFacebook(final Context context, final LoginCallback callback) {
        try {
            FacebookLoginManager.login((Activity) context, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    loginWithFacebookToken(context, AccessToken.getCurrentAccessToken(), adapt(context, callback));
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onError(FacebookException error) {
                    callback.onError(-4, error.getMessage());
                }
            });
        } catch (Exception e) {
            LogUtil.e(e);
            callback.onError(-4, e.toString());
        }
    }

    /**
     * The Facebook account saved on this device logs in with its saved token; without one (or
     * with a token of another Facebook user) the Facebook login runs.
     */
    public void loginWithSavedFacebookAccount(Context context, LoginCallback callback, String fbName) {
        AccountInfo account = SyvolorAccountManager.getInstance(context).getFacebookAccount();
        LogUtil.d("saved facebook login, expected " + fbName);
        if (account != null && account.isFacebookSessionValid()) {
            new OauthLoginTask(context, account, adapt(context, callback)).login();
        } else {
            loginWithFacebook(context, callback);
        }
    }

    public void loginWithGuestAccount(Context context, LoginCallback callback) {
        new OauthLoginTask(context, 1, OpenIdHolder.getOpenId(context), TokenHolder.getToken(context),
                0, "", adapt(context, callback)).login();
    }

    public void showLoginNormalAccount(Context context, LoginCallback callback) {
        SyvolorLoginDialog.show(context, SyvolorLoginDialog.MODE_LOGIN, callback);
    }

    public void showLoginGuestAccount(Context context, LoginCallback callback) {
        SyvolorLoginDialog.show(context, SyvolorLoginDialog.MODE_GUEST, callback);
    }

    public void showRegisterAccount(Context context, LoginCallback callback) {
        SyvolorLoginDialog.show(context, SyvolorLoginDialog.MODE_REGISTER, callback);
    }

    /**
     * Logs the current account in again without the screen, as the auto login does; with
     * autoLogin false, after a log out, or with nothing to log in with, the login screen opens.
     */
    public void tryAutoLogin(Context context, boolean autoLogin, LoginCallback callback) {
        AccountInfo account = SyvolorAccountManager.getInstance(context).getCurrentAccount();
        if (!autoLogin || account == null || !SdkCallbackManager.isAutoLogin(context)) {
            showLoginNormalAccount(context, callback);
        } else if (account.isLocalAccount()) {
            new LoginTask(context, account, adapt(context, callback)).login();
        } else if (account.hasOauthCredentials() || account.isFacebookSessionValid()) {
            new OauthLoginTask(context, account, adapt(context, callback)).login();
        } else {
            showLoginNormalAccount(context, callback);
        }
    }

    public void showResetPasswordView(Context context) {
        CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_REGETPSW_VIEW,
                InvokeParam.Create().setContext(context));
    }

    public void showLiveChat(Context context) {
        CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_CUSTOMER_SERVICE_VIEW,
                InvokeParam.Create().setContext(context));
    }

    public void showAgreement(Context context) {
        CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_AGREEMENT,
                InvokeParam.Create().setContext(context));
    }

    /** Asks whether the current account can invite Facebook friends; success gives the account name. */
    public void fetchInviteCode(Context context, final TokenCallback callback) {
        CommandManager.getInstance().invoke(CommandManager.COMMAND_CHECK_FB_ACCESSABLE,
                InvokeParam.Create().setContext(context).setParams(new CheckFBAccessableCallbackListener() {
                    @Override
                    public void onEnable(String token) {
                        callback.onSuccess(token);
                    }

                    @Override
                    public void onDisable() {
                        callback.onFailure();
                    }
                }));
    }

    private static boolean isEmptyInput(Context context, String account, String password, RegisterCallback callback) {
        callback.onStart(account);
        if (StringUtil.isBlank(account) || StringUtil.isBlank(password)) {
            callback.onFailure(account, ResourceUtil2.getString(context, "witchsplay_login_input_empty", ""), CODE_EMPTY_INPUT);
            return true;
        }
        return false;
    }

    public void loginWithAccount(final Context context, final String account, String password, final RegisterCallback callback) {
        if (isEmptyInput(context, account, password, callback)) {
            return;
        }
        new LoginTask(context, account, password, new com.syvolor.paysdk.register.LoginCallback() {
            @Override
            public void onLoginSuccess(AccountInfo accountInfo) {
                SdkCallbackManager.setLoggedIn(true);
                callback.onSuccess(accountInfo.getLoginName(), SdkCallbackManager.resolveNickName(context, accountInfo),
                        accountInfo.getPreferredUid(), accountInfo.getSessionToken(), accountInfo.getLoginType());
            }

            @Override
            public void onLoginFailed(int httpCode, int errorCode, String errorMsg) {
                callback.onFailure(account, errorMsg, errorCode);
            }

            @Override
            public void onLoginFailed(int errorCode, String errorMsg) {
                callback.onFailure(account, errorMsg, errorCode);
            }

            @Override
            public void onLoginForbidden(String forbidMsg) {
                callback.onFailure(account, forbidMsg, 1010);
            }
        }).login();
    }

    public void registerAccount(final Context context, final String account, String password, final RegisterCallback callback) {
        if (isEmptyInput(context, account, password, callback)) {
            return;
        }
        new RegisterTask2(context, account, password, new com.syvolor.paysdk.register.RegisterCallback() {
            @Override
            public void onRegisterSuccess(AccountInfo accountInfo) {
                SdkCallbackManager.setLoggedIn(true);
                callback.onSuccess(accountInfo.getLoginName(), SdkCallbackManager.resolveNickName(context, accountInfo),
                        accountInfo.getPreferredUid(), accountInfo.getSessionToken(), accountInfo.getLoginType());
            }

            @Override
            public void onRegisterFailed(int errorCode, String errorMsg) {
                callback.onFailure(account, errorMsg, errorCode);
            }
        }).doRegister();
    }

    /**
     * Saves a picture of the current account's login name and password for the player to keep,
     * as a PNG in the app's pictures folder.
     */
    public void saveScreenshot(Context context, ScreenshotCallback callback) {
        AccountInfo account = SyvolorAccountManager.getInstance(context).getCurrentAccount();
        if (account == null || account.getLoginType() != 0 || StringUtil.isBlank(account.getLoginName())) {
            callback.onError("no account");
            return;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(600, 240, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(36);
            canvas.drawText(account.getLoginName(), 40, 100, paint);
            canvas.drawText(account.getLoginPassword() == null ? "" : account.getLoginPassword(), 40, 170, paint);
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = context.getFilesDir();
            }
            dir.mkdirs();
            File file = new File(dir, "account_" + account.getLoginName() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            callback.onSaved(bitmap, file.getAbsolutePath());
        } catch (Exception e) {
            LogUtil.e(e);
            callback.onError(e.toString());
        }
    }

    /** The stored accounts, last logged in first: login name to the name shown for it. */
    public static void listAccounts(Context context, AccountListCallback callback) {
        try {
            LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
            for (AccountInfo account : SyvolorAccountManager.getInstance(context).getNormalAccountList()) {
                result.put(account.getLoginName(), account.getDisplayName());
            }
            callback.onSuccess(result);
        } catch (Exception e) {
            LogUtil.e(e);
            callback.onError(e.toString());
        }
    }
}
