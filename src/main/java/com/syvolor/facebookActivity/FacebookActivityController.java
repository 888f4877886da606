package com.syvolor.facebookActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.StringCodec;
import com.lanvevex.common.system.PackageUtil2;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.stone.endpoints.UrlConfig;
import com.syvolor.debugInfo.DebugInfoStore;
import com.syvolor.facebookActivity.web.GraphRequestHelper;
import com.syvolor.facebookActivity.web.bridge.BridgeRequest;
import com.syvolor.facebookActivity.web.bridge.BridgeResult;
import com.syvolor.facebookActivity.web.bridge.ResultCallback;
import com.syvolor.facebookActivity.web.command.DeleteGameRequstComand;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.callback.FacebookLoginManager;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.view.PullToRefreshLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookActivityController {
    Context context;
    final String requestKey = "facebook_request";
    Map<String, String> pendingResults = new HashMap();
    private boolean forceLogin = false;
    private String jsCallback = null;

    private FacebookActivityController() {
    }

    FacebookActivityController(byte b) {
        this();
    }

    static final class InstanceHolder {
        static FacebookActivityController instance = new FacebookActivityController((byte) 0);
    }

    public static FacebookActivityController getInstance(Context context) {
        if (InstanceHolder.instance.context == null) {
            InstanceHolder.instance.context = context;
        }
        return InstanceHolder.instance;
    }

    public final void show(final Activity activity) {
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                FacebookLoginManager.ensureInitialized(activity);
                try {
                    BuoyViewManager.getInstance().hide();
                } catch (Exception e) {
                }
                final FacebookWebDialog webDialog = FacebookWebDialog.InstanceHolder.instance;
                FacebookJavaInterface javaInterface = new FacebookJavaInterface(FacebookActivityController.this.context);
                if (webDialog.webView == null) {
                    TypedValue.applyDimension(1, 300.0F, activity.getResources().getDisplayMetrics());
                    TypedValue.applyDimension(1, 250.0F, activity.getResources().getDisplayMetrics());
                    int inputHeight = (int) TypedValue.applyDimension(1, 50.0F, activity.getResources().getDisplayMetrics());
                    TypedValue.applyDimension(1, 80.0F, activity.getResources().getDisplayMetrics());
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setCancelable(false);
                    webDialog.dialog = builder.create();
                    webDialog.dialog.show();
                    webDialog.rootView = new RelativeLayout(activity);
                    webDialog.dialogParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    LinearLayout contentLayout = new LinearLayout(activity);
                    contentLayout.setOrientation(LinearLayout.VERTICAL);
                    RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    contentParams.addRule(13);
                    ((RelativeLayout) webDialog.rootView).addView(contentLayout, contentParams);
                    LinearLayout inputLayout = new LinearLayout(activity);
                    inputLayout.setOrientation(LinearLayout.HORIZONTAL);
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    webDialog.inputField = new EditText(activity);
                    ScrollView scrollView = new ScrollView(activity);
                    scrollView.addView(webDialog.inputField, new PullToRefreshLayout.LayoutParams(-2));
                    LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-2, inputHeight);
                    scrollParams.weight = 1.0F;
                    inputLayout.addView(scrollView, scrollParams);
                    Button jumpButton = new Button(activity);
                    jumpButton.setText("JUMP");
                    inputLayout.addView(jumpButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    jumpButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            webDialog.loadUrl(webDialog.inputField.getText().toString());
                        }
                    });
                    webDialog.webView = new FacebookWebView(activity, webDialog, javaInterface);
                    if (Build.VERSION.SDK_INT >= 19 && DebugInfoStore.isLastStartLogEnabled(activity)) {
                        WebView.setWebContentsDebuggingEnabled(true);
                    }
                    LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    contentLayout.addView(webDialog.webView, webViewParams);
                    webDialog.loadingView = ResourceUtils.inflateLayout(activity, ResourceUtil2.getResourceId(activity, "layout", "witchsplay_livechat_load"), null);
                    webDialog.loadingView.setBackgroundColor(Color.TRANSPARENT);
                    RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    ((RelativeLayout) webDialog.rootView).addView(webDialog.loadingView, loadingParams);
                    webDialog.loadingView.setVisibility(View.GONE);
                    WindowManager.LayoutParams attributes = webDialog.dialog.getWindow().getAttributes();
                    attributes.dimAmount = 0.4F;
                    webDialog.dialog.getWindow().setAttributes(attributes);
                    webDialog.dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    webDialog.dialog.getWindow().setContentView(webDialog.rootView, webDialog.dialogParams);
                    webDialog.dialog.getWindow().setLayout(-1, -1);
                    webDialog.dialog.getWindow().clearFlags(131080);
                    webDialog.dialog.getWindow().setSoftInputMode(4);
                    webDialog.dialog.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00000000"));
                    webDialog.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                            // A second back press within a second closes the page
                            if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) {
                                return keyCode == KeyEvent.KEYCODE_BACK;
                            }
                            long time = new Date().getTime();
                            if (time - webDialog.lastBackPressTime > 1000L) {
                                ToastUtil.showShortAtBottom("Click again to close", activity);
                                webDialog.lastBackPressTime = time;
                            } else {
                                FacebookActivityController.getInstance(activity).close();
                            }
                            return true;
                        }
                    });
                    webDialog.loadingView.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int keyCode, KeyEvent event) {
                            if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) {
                                return keyCode == KeyEvent.KEYCODE_BACK;
                            }
                            long time = new Date().getTime();
                            if (time - webDialog.lastBackPressTime > 1000L) {
                                ToastUtil.showShortAtBottom("Click again to close", activity);
                                webDialog.lastBackPressTime = time;
                            } else {
                                FacebookActivityController.getInstance(activity).close();
                            }
                            return true;
                        }
                    });
                    if (!SdkCallbackManager.isReady()) {
                        FacebookActivityController.getInstance(activity).close();
                        ToastUtil.showShortAtBottom(ResourceUtil2.getString(activity, "witchsplay_buoy_start_game_first", ""), activity);
                    } else if (SdkCallbackManager.isLoggedIn()) {
                        SyvolorAccountManager accountManager = SyvolorAccountManager.getInstance(activity);
                        AccountInfo currentAccount = accountManager.getCurrentAccount();
                        String gameUid = currentAccount.getGameUid();
                        String sessionToken = currentAccount.getSessionToken();
                        try {
                            String serverId = URLEncoder.encode(accountManager.getCurrentServerID(activity).trim(), "UTF-8");
                            String serverName = URLEncoder.encode(accountManager.getCurrentServerName(activity).trim(), "UTF-8");
                            String roleLevel = URLEncoder.encode(accountManager.getCurrentRoleLevel(activity).trim(), "UTF-8");
                            String roleName = URLEncoder.encode(accountManager.getCurrentRoleName(activity).trim(), "UTF-8");
                            String url = new StringBuilder().append(UrlConfig.facebookActivityUrl()).append("?gameuid=").append(gameUid)
                                    .append("&serverid=").append(serverId).append("&servername=").append(serverName)
                                    .append("&rolelevel=").append(roleLevel).append("&rolename=").append(roleName)
                                    .append("&sessiontoken=").append(sessionToken)
                                    .append(Locale.getDefault().getLanguage().equals("en") ? "&lang=en" : "").toString();
                            webDialog.loadUrl(AccessToken.getCurrentAccessToken() != null
                                    ? url + "&fbuid=" + AccessToken.getCurrentAccessToken().getUserId() : url);
                        } catch (Exception e) {
                            LogUtil.e("FacebookActivityViewController-show-e:" + e.toString());
                            ToastUtil.showShortAtBottom("FacebookActivityViewController-show-e:" + e.toString(), activity);
                        }
                    } else {
                        ToastUtil.showShortAtBottom(ResourceUtil2.getString(activity, "witchsplay_buoy_should_login_first", ""), activity);
                        FacebookActivityController.getInstance(activity).close();
                    }
                }
            }
        });
    }

    public final void close() {
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                FacebookActivityController.this.setJsCallback(null);
                FacebookWebDialog.InstanceHolder.instance.onComplete();
                try {
                    BuoyViewManager.getInstance().show();
                } catch (Exception e) {
                }
            }
        });
    }

    public final String storeResult(String str) {
        String uuid = UUID.randomUUID().toString();
        this.pendingResults.put(uuid, str);
        return uuid;
    }

    public final void fetchAppRequests() {
        if (!PrefsUtil.getBoolean(this.context, "facebook_request", SyvolorAccountManager.getInstance(this.context).getCurrentAccount().getOauthId(), false)) {
            GraphRequestHelper.fetchPage(BridgeRequest.create().setCallback(new ResultCallback() {
                @Override
                public final void onResult(BridgeResult bridgeResult) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        String str = (String) bridgeResult.getValue();
                        try {
                            JSONArray requestList = new JSONObject(str).getJSONObject("data").getJSONArray("list");
                            if (requestList.length() == 0) {
                                PrefsUtil.putBoolean(FacebookActivityController.this.context, "facebook_request", SyvolorAccountManager.getInstance(FacebookActivityController.this.context).getCurrentAccount().getOauthId(), true);
                            } else {
                                final FacebookActivityController controller = FacebookActivityController.this;
                                String requestListJson = requestList.toString();
                                final List params = new ArrayList<>();
                                params.add(new BasicNameValuePair("fbuid", AccessToken.getCurrentAccessToken().getUserId()));
                                params.add(new BasicNameValuePair("fbtoken", AccessToken.getCurrentAccessToken().getToken()));
                                params.add(new BasicNameValuePair("channelid", PaySdkConfig.getInstance(controller.context).getChannel(controller.context)));
                                params.add(new BasicNameValuePair("gameuid", SyvolorAccountManager.getInstance(controller.context).getCurrentAccount().getGameUid()));
                                params.add(new BasicNameValuePair("sessiontoken", SyvolorAccountManager.getInstance(controller.context).getCurrentAccount().getSessionToken()));
                                params.add(new BasicNameValuePair("cpid", PaySdkConfig.getInstance(controller.context).getCpidForLog()));
                                params.add(new BasicNameValuePair("pn", controller.context.getPackageName()));
                                params.add(new BasicNameValuePair("vc", String.valueOf(PackageUtil2.getInstalledPackageInfo(controller.context, controller.context.getPackageName()).versionCode)));
                                params.add(new BasicNameValuePair("puid", FingerInfo.getFinger(controller.context).getUid(controller.context)));
                                params.add(new BasicNameValuePair("data", StringCodec.encode(requestListJson, "UTF-8")));
                                params.add(new BasicNameValuePair("name", SyvolorAccountManager.getInstance(controller.context).getCurrentAccount().getNickName()));
                                ThreadUtil2.runInNewThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        List<Header> headers = HeaderManager.instance.getHeaders();
                                        String response = HttpRequestBuilder.create(controller.context, UrlConfig.facebookRequestHistoryUploadUrl(), params, headers).setRetry(false).setGzip(false).execute();
                                        if (!StringUtil.isBlank(response)) {
                                            try {
                                                JSONObject jSONObject = new JSONObject(response);
                                                if (jSONObject.has("state") && jSONObject.getJSONObject("state").has("code")) {
                                                    int code = jSONObject.getJSONObject("state").getInt("code");
                                                    if (code == 0) {
                                                        new DeleteGameRequstComand().invoke(BridgeRequest.create());
                                                        PrefsUtil.putBoolean(controller.context, "facebook_request", SyvolorAccountManager.getInstance(controller.context).getCurrentAccount().getOauthId(), true);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }), null, "/me/apprequests", null);
        }
    }

    public static void loginWithFacebook() {
        if (!StringUtil.isBlank("")) {
            LoginManager.getInstance().logInWithReadPermissions((Activity) getInstance(null).context, Arrays.asList(new String[]{"public_profile", "email", ""}));
        } else {
            LoginManager.getInstance().logInWithReadPermissions((Activity) getInstance(null).context, Arrays.asList(new String[]{"public_profile", "email"}));
        }
    }

    public static void logout(final BridgeRequest bridgeRequest) {
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                LogUtil.d("facebook logout");
                LoginManager.getInstance().logOut();
                bridgeRequest.succeed();
            }
        });
    }

    public final void setForceLogin(boolean z) {
        this.forceLogin = z;
    }

    public final void setJsCallback(String str) {
        this.jsCallback = str;
    }

    public final boolean callJsCallback() {
        if (StringUtil.isBlank(this.jsCallback)) {
            return false;
        }
        FacebookWebDialog.InstanceHolder.instance.loadUrl(new StringBuilder("javascript:" + this.jsCallback + "();").toString());
        return true;
    }
}
