package com.syvolor.paysdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.lanvevex.common.system.FileDigest;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.webviews.WebviewCallback;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.acitivity.BaseActivity;
import com.syvolor.paysdk.callback.FacebookLoginManager;
import com.syvolor.paysdk.channel.IdentityHelper;
import com.syvolor.paysdk.channel.OpenIdHolder;
import com.syvolor.paysdk.channel.PuidHolder;
import com.syvolor.paysdk.channel.SdkConstants;
import com.syvolor.paysdk.channel.TokenHolder;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.register.LoginCallback;
import com.syvolor.paysdk.register.LoginTask;
import com.syvolor.paysdk.register.OauthLoginTask;
import com.syvolor.paysdk.register.RegisterCallback;
import com.syvolor.paysdk.register.RegisterTask2;

import java.security.SecureRandom;
import java.util.List;

/**
 * The login screen: account and password (login or register), visitor login, Facebook login, the
 * stored accounts, the reset-password and agreement pages. A login ends like the auto login, in
 * SyvolorSysNoticeActivity.OnLoginSuccess, unless LoginManager2 opened the screen with its own
 * callback. A failed login keeps the screen open and shows the error.
 */
public class SyvolorLoginDialog extends BaseActivity implements View.OnClickListener, LoginCallback,
        RegisterCallback, AccountListAdapter.AccountContextProvider, AccountListAdapter.OnAccountActionListener {

    static final int MODE_LOGIN = 0;
    static final int MODE_REGISTER = 1;
    static final int MODE_GUEST = 2;

    /**
     * Set for one showing by show(); cleared when it is answered, so the next popup reports to the
     * game again.
     */
    static LoginManager2.LoginCallback externalCallback = null;
    static int mode = MODE_LOGIN;

    EditText mAccountEdit;
    EditText mPasswordEdit;
    View mLoginBtn;
    View mRegisterBtn;
    View mVisitorBtn;
    View mFacebookBtn;
    View mForgetPsw;
    View mAgreement;
    View mCloseBtn;
    ListView mAccountListView;
    List<AccountInfo> mAccounts;

    static void show(Context context, int showMode, LoginManager2.LoginCallback callback) {
        mode = showMode;
        externalCallback = callback;
        PopupWindow(context, SyvolorLoginDialog.class);
    }

    /**
     * The visitor's open id, the same on every call on one device: derived from the device id.
     */
    public static String generateVisitorOpenid(Context context) {
        return FileDigest.md5(PuidHolder.resolvePuid(context) + "SALT_PLACEHOLDER").substring(0, 16);
    }

    /**
     * The visitor's credential: the stored token, else a new random one, stored for the next logins.
     */
    public static String generateVisitorToken(Context context) {
        String token = IdentityHelper.resolveId(context, SdkConstants.tokenKey, SdkConstants.tokenFile);
        if (token == null) {
            token = newVisitorToken();
            IdentityHelper.persistIdentity(context, SdkConstants.tokenKey, token, SdkConstants.tokenFile);
        }
        return token;
    }

    public static String newVisitorToken() {
        return String.format("%016x", new SecureRandom().nextLong());
    }

    private int id(String name) {
        return ResourceUtil2.getResourceId(getContext(), "id", name);
    }

    @Override
    public void initView() {
        setContentLayout(ResourceUtil2.getResourceId(getContext(), "layout", "witchsplay_login_dialog"));
        View view = getMainView();
        mAccountEdit = (EditText) view.findViewById(id("witchsplay_login_account_edit"));
        mPasswordEdit = (EditText) view.findViewById(id("witchsplay_login_password_edit"));
        mLoginBtn = view.findViewById(id("witchsplay_login_btn"));
        mRegisterBtn = view.findViewById(id("witchsplay_login_register_btn"));
        mVisitorBtn = view.findViewById(id("witchsplay_login_visitor_btn"));
        mFacebookBtn = view.findViewById(id("witchsplay_login_facebook_btn"));
        mForgetPsw = view.findViewById(id("witchsplay_login_forget_psw"));
        mAgreement = view.findViewById(id("witchsplay_login_agreement"));
        mCloseBtn = view.findViewById(id("witchsplay_title_close"));
        mAccountListView = (ListView) view.findViewById(id("witchsplay_login_account_list"));
        for (View v : new View[]{mLoginBtn, mRegisterBtn, mVisitorBtn, mFacebookBtn, mForgetPsw, mAgreement, mCloseBtn}) {
            v.setOnClickListener(this);
        }
        mVisitorBtn.setVisibility(SyvolorConfig.getEnabledVisitorView(getContext()) ? View.VISIBLE : View.GONE);
        // Only a screen opened for LoginManager2 can be closed: the game's own login waits for a login.
        mCloseBtn.setVisibility(externalCallback != null ? View.VISIBLE : View.GONE);
        showAccounts();

        if (mode == MODE_LOGIN) {
            AccountInfo first = SyvolorAccountManager.getInstance(getContext()).getFirstNormalAccount();
            if (first != null) {
                mAccountEdit.setText(first.getLoginName());
                mPasswordEdit.setText(first.getLoginPassword());
            }
        } else if (mode == MODE_GUEST) {
            loginAsVisitor();
        }
    }

    private void showAccounts() {
        mAccounts = SyvolorAccountManager.getInstance(getContext()).getNormalAccountList();
        String[] names = new String[mAccounts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = mAccounts.get(i).getLoginName();
        }
        AccountListAdapter adapter = new AccountListAdapter(names, this);
        adapter.listener = this;
        mAccountListView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(int index) {
        AccountInfo account = mAccounts.get(index);
        mAccountEdit.setText(account.getLoginName());
        mPasswordEdit.setText(account.getLoginPassword());
    }

    @Override
    public void onDeleteClick(int index) {
        SyvolorAccountManager.getInstance(getContext()).deleteAccount(getContext(), mAccounts.get(index));
        showAccounts();
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        if (v == mLoginBtn || v == mRegisterBtn) {
            String name = mAccountEdit.getText().toString().trim();
            String password = mPasswordEdit.getText().toString();
            if (StringUtil.isBlank(name) || StringUtil.isBlank(password)) {
                ToastUtil.showShortAtBottom(getStringByName("witchsplay_login_input_empty"), context);
                return;
            }
            showLoadingView(true, "");
            if (v == mLoginBtn) {
                new LoginTask(context, name, password, this).login();
            } else {
                new RegisterTask2(context, name, password, this).doRegister();
            }
        } else if (v == mVisitorBtn) {
            loginAsVisitor();
        } else if (v == mFacebookBtn) {
            loginWithFacebook();
        } else if (v == mForgetPsw) {
            CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_REGETPSW_VIEW,
                    InvokeParam.Create().setContext(context));
        } else if (v == mAgreement) {
            CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_AGREEMENT,
                    InvokeParam.Create().setContext(context));
        } else if (v == mCloseBtn) {
            Finish();
            LoginManager2.LoginCallback callback = takeExternalCallback();
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    private void loginAsVisitor() {
        Context context = getContext();
        showLoadingView(true, "");
        new OauthLoginTask(context, 1, OpenIdHolder.getOpenId(context), TokenHolder.getToken(context),
                0, "", this).login();
    }

    private void loginWithFacebook() {
        final Context context = getContext();
        showLoadingView(true, "");
        try {
            FacebookLoginManager.login((Activity) context, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    LoginManager2.loginWithFacebookToken(context, AccessToken.getCurrentAccessToken(),
                            SyvolorLoginDialog.this);
                }

                @Override
                public void onCancel() {
                    showLoadingView(false, "");
                }

                @Override
                public void onError(FacebookException error) {
                    onLoginFailed(-4, error.getMessage());
                }
            });
        } catch (Exception e) {
            LogUtil.e(e);
            onLoginFailed(-4, e.toString());
        }
    }

    private static LoginManager2.LoginCallback takeExternalCallback() {
        LoginManager2.LoginCallback callback = externalCallback;
        externalCallback = null;
        mode = MODE_LOGIN;
        return callback;
    }

    @Override
    public void onLoginSuccess(AccountInfo accountInfo) {
        Context context = getContext();
        Finish();
        LoginManager2.LoginCallback callback = takeExternalCallback();
        if (callback != null) {
            LoginManager2.deliverSuccess(context, accountInfo, callback);
        } else {
            SyvolorSysNoticeActivity.OnLoginSuccess(context, false, true);
        }
    }

    @Override
    public void onLoginFailed(int httpCode, int errorCode, String errorMsg) {
        onLoginFailed(errorCode, StringUtil.isBlank(errorMsg) ? getStringByName("witchsplay_login_message_failed") : errorMsg);
    }

    @Override
    public void onLoginFailed(int errorCode, String errorMsg) {
        showLoadingView(false, "");
        LogUtil.d("login failed: " + errorCode + " " + errorMsg);
        ToastUtil.showShortAtBottom(StringUtil.isBlank(errorMsg) ? getStringByName("witchsplay_login_failed_unknow_error") : errorMsg, getContext());
    }

    @Override
    public void onLoginForbidden(String url) {
        final Context context = getContext();
        Finish();
        LoginManager2.LoginCallback callback = takeExternalCallback();
        if (callback != null) {
            callback.onDismiss();
            return;
        }
        // As on the auto login screen: closing the page brings the login screen back.
        GamiWebviewActivity.startWebPage(context, url, 3993, true, new WebviewCallback() {
            @Override
            public void onOpen() {
            }

            @Override
            public void onClose() {
                PopupWindow(context, SyvolorLoginDialog.class);
            }
        });
    }

    @Override
    public void onRegisterSuccess(AccountInfo accountInfo) {
        TrackingHelper.logCompleteRegistration(getContext(), "normal");
        onLoginSuccess(accountInfo);
    }

    @Override
    public void onRegisterFailed(int errorCode, String errorMsg) {
        showLoadingView(false, "");
        ToastUtil.showShortAtBottom(StringUtil.isBlank(errorMsg) ? getStringByName("witchsplay_register_failed_unknow_error") : errorMsg, getContext());
    }
}
