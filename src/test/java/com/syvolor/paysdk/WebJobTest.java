package com.syvolor.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.syvolor.paysdk.MainLooperWait.initOnce;
import static com.syvolor.paysdk.MainLooperWait.logIn;
import static com.syvolor.paysdk.MainLooperWait.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elbenex.AdInterstitial;
import com.elbenex.AdSDK;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.InitSDKService;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.CheckOnNetListener;
import com.lanvevex.paysdk.interfaces.EventWebViewListener;
import com.lanvevex.paysdk.interfaces.GameWebViewClient;
import com.lanvevex.paysdk.interfaces.GamiInterstitialVideoCallback;
import com.lanvevex.paysdk.interfaces.GamiRewardVideoCallback;
import com.lanvevex.paysdk.interfaces.InitCallbackListener;
import com.lanvevex.paysdk.interfaces.JavaScriptResult;
import com.lanvevex.paysdk.interfaces.LoginCallbackListener;
import com.lanvevex.paysdk.interfaces.QuitGameCallback;
import com.lanvevex.paysdk.interfaces.UniversalCallback;
import com.lanvevex.paysdk.webviews.js.Js_Interface;
import com.lanvevex.shares.net.shares.GLWebviewActivity;
import com.lanvevex.shares.net.shares.service.PS_service;
import com.stone.endpoints.UrlConfig;
import com.stone.sdkcore.R;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.buoy.optimation.BaseBuoyItem;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.callback.AskBindManager;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.func.PayFlow;
import com.syvolor.coredemo.CoreDemoActivity;
import com.syvolor.locale.LocaleUtil2;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import stubs.server.StatStub;
import stubs.server.StubServer;
import stubs.server.WebEndpoints;

/** The web pages and in-game UI as a game reaches them through CommandManager. */
@RunWith(RobolectricTestRunner.class)
public class WebJobTest {

    private Activity game;
    private final List<String> results = new ArrayList<String>();

    @Before
    public void start() throws Exception {
        StubServer.start();
        StubServer.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        PrefsUtil.putBoolean(game, SyvolorConfig.CONFIG_TAG, "enableannouncepage", false);
        PrefsUtil.putBoolean(game, SyvolorConfig.CONFIG_TAG, "all_view_in_dialog", false);
        CommandManager.getInstance().init(game.getApplication());
        initOnce(game);
    }

    @Test
    public void userCenterOpensOnTheAccountsPageAndThePageReachesItsBridge() throws Exception {
        logIn(game, "webuser1");
        AskBindManager.getInstance().markShown();
        invoke(CommandManager.COMMAND_USER_CENTER);
        Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
        AccountInfo account = SyvolorAccountManager.getInstance(game).getCurrentAccount();
        String url = UrlConfig.mainPageUrl() + "?from=android-sdk&gameuid=" + account.getGameUid()
                + "&sessiontoken=" + account.getSessionToken() + "&puid=" + FingerInfo.getFinger(game).getUid(game);
        assertEquals(url, intent.getStringExtra("glc_kbu"));

        GamiWebviewActivity page = Robolectric.buildActivity(GamiWebviewActivity.class, intent).setup().get();
        WebView view = page.getWebView().getWebView();
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        Js_Interface js = (Js_Interface) shadowOf(view).getJavascriptInterface("sharesdk");
        js.getSelfPkgInfo();
        idle();
        String answer = shadowOf(view).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:returnJs(\"getSelfPkgInfo\",")
                && answer.contains(game.getPackageName()));
        js.setCancelable(1);
        assertTrue(page.cancleAble());
        js.closeWindows();
        idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPagesCommandGetsItsAnswerUnderTheCommandsName() throws Exception {
        invoke(CommandManager.COMMAND_SHOW_REGETPSW_VIEW);
        Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
        WebView view = Robolectric.buildActivity(GamiWebviewActivity.class, intent).setup().get().getWebView().getWebView();
        ((Js_Interface) shadowOf(view).getJavascriptInterface("sharesdk"))
                .cmd("{\"cmdName\":\"show_buoy_view_location\",\"params\":{\"wid_percent\":0.5,\"height_percent\":0.25}}");
        waitFor(() -> shadowOf(view).getLastLoadedUrl().startsWith("javascript:"));
        String answer = shadowOf(view).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:returnJs(\"show_buoy_view_location\","));
    }

    @Test
    public void universalCommandsRunByNameAndAnUnknownNameGetsTheNotFoundError() throws Exception {
        UniversalCallback callback = new UniversalCallback() {
            @Override
            public void onCallback(String name, String value) {
                results.add(value);
            }
        };
        invoke(CommandManager.COMMAND_UNIVERSAL_CALL,
                "{\"cmdName\":\"set_buoy_view_visibility\",\"params\":{\"visibility\":true}}", callback);
        invoke(CommandManager.COMMAND_UNIVERSAL_CALL, "{\"cmdName\":\"no_such_command\"}", callback);
        waitForResults(2);
        JSONObject ok = new JSONObject(results.get(0));
        assertEquals("set_buoy_view_visibility succeed", ok.getString("cmdName") + " " + ok.getString("state"));
        JSONObject error = new JSONObject(results.get(1));
        assertEquals("302", error.getString("code"));
        assertEquals("no_such_command UniversalCMDNotFound", error.getString("msg"));
    }

    @Test
    public void theQuitViewHandsTheGameItsChoice() throws Exception {
        PrefsUtil.putBoolean(game, SyvolorConfig.CONFIG_TAG, "enablequitpage", true);
        QuitGameCallback quit = new QuitGameCallback() {
            @Override
            public void OnQuit() {
                results.add("quit");
            }
        };
        invoke(CommandManager.COMMAND_SHOW_QUIT_VIEW, game, quit);
        ShadowDialog.getLatestDialog().findViewById(R.id.witchsplay_quit_game_cancel).performClick();
        idle();
        assertTrue(results.isEmpty());
        invoke(CommandManager.COMMAND_SHOW_QUIT_VIEW, game, quit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.witchsplay_quit_adv));
        dialog.findViewById(R.id.witchsplay_quit_game).performClick();
        idle();
        assertEquals("[quit]", results.toString());
    }

    @Test
    public void theEventPageOpensOnItsUrlAndTellsTheGameWhenClosed() throws Exception {
        invoke(CommandManager.COMMAND_SHOW_EVENT_WEBVIEW, "https://giftcenter.acmehost.example/?event=7",
                new EventWebViewListener() {
                    @Override
                    public void onEventWebViewClosed(boolean isAuto) {
                        results.add("closed " + isAuto);
                    }
                });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView view = (WebView) dialog.getWindow().getDecorView().findViewWithTag("gameWebview");
        assertEquals("https://giftcenter.acmehost.example/?event=7", shadowOf(view).getLastLoadedUrl());
        dialog.dismiss();
        idle();
        assertEquals("[closed false]", results.toString());

        // the universal web view test reports its close to its caller
        invoke(CommandManager.COMMAND_UNIVERSAL_CALL,
                "{\"cmdName\":\"testEventWebview\",\"params\":{\"url\":\"https://giftcenter.acmehost.example/\"}}",
                new UniversalCallback() {
                    @Override
                    public void onCallback(String name, String value) {
                        results.add(value);
                    }
                });
        ShadowDialog.getLatestDialog().dismiss();
        waitForResults(2);
        assertEquals("succeed", new JSONObject(results.get(1)).getString("state"));
    }

    @Test
    public void theBuoyShowsItsItems() throws Exception {
        // init sets it; the quit test's OnQuit clears it, as quitting does
        PayFlow.payInProgress = true;
        com.syvolor.paysdk.download.LifecycleDispatcher.dispatchResume(game);
        BuoyViewManager.getInstance().autoExpand(game);
        idle();
        String[] keys = {"usercenter", "giftcardcenter", "bbs", "webpay", "fb_fans", "jpoint", "sys_notice",
                "helpcenter", "livechat", "facebook_activity", "rebate", "bind_helpcenter", "debug_info"};
        int shown = 0;
        for (String key : keys) {
            BaseBuoyItem item = BuoyViewManager.getInstance().getItem("witchsplay_buoy_detail_window_" + key);
            assertNotNull(key, item);
            assertEquals(key, item.canShow(), shown(item.getItemView()));
            shown += item.canShow() ? 1 : 0;
        }
        assertTrue(shown > 0);
    }

    @Test
    public void liveChatOpensOnItsPageAndItsPollBringsSupportsAnswer() throws Exception {
        PrefsUtil.putInt(game, SyvolorConfig.CONFIG_TAG, "livechat_show_in_dialog", 0);
        invoke(CommandManager.COMMAND_SHOW_CUSTOMER_SERVICE_VIEW);
        Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
        ActivityController<GamiWebviewActivity> chat = Robolectric.buildActivity(GamiWebviewActivity.class, intent).setup();
        WebView view = findWebView(chat.get().getWindow().getDecorView());
        assertEquals(UrlConfig.livechatUrl() + "?lang=" + LocaleUtil2.getLocale().getLanguage(),
                shadowOf(view).getLastLoadedUrl());
        // the chat page tells the SDK its conversation, then the player leaves the chat
        Object page = shadowOf(view).getJavascriptInterface("myAndroid");
        Method setConversation = page.getClass().getMethod("setConversationId", String.class);
        setConversation.setAccessible(true);
        setConversation.invoke(page, "conv-1");
        chat.pause();

        WebEndpoints.postMessage("conv-1", "hello from support");
        Robolectric.buildIntentService(PS_service.class,
                new Intent(game, PS_service.class).putExtra("com.intent.livechat", true)).handleIntent();
        idle();
        assertEquals("conv-1", StubServer.received("/wss/cache").get(0).param("covnid"));
        Notification shown = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(222);
        assertTrue(shadowOf(shown).getContentText().toString().contains("hello from support"));
    }

    @Test
    public void liveChatInADialogOpensOnTheGamesNewActivityAfterTheOldOneIsGone() throws Exception {
        PrefsUtil.putInt(game, SyvolorConfig.CONFIG_TAG, "livechat_show_in_dialog", 1);
        ActivityController<Activity> before = Robolectric.buildActivity(Activity.class).setup();
        CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_CUSTOMER_SERVICE_VIEW,
                InvokeParam.Create().setContext(before.get()));
        idle();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // the player taps beside the chat, then the game's activity is recreated
        first.findViewById(R.id.witchsplay_base).performClick();
        idle();
        assertFalse(first.isShowing());
        before.pause().stop().destroy();
        invoke(CommandManager.COMMAND_SHOW_CUSTOMER_SERVICE_VIEW);
        Dialog chat = ShadowDialog.getLatestDialog();
        assertTrue(chat.isShowing());
        Context owner = chat.getContext();
        while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        assertSame(game, owner);
    }

    @Test
    public void theForumOpensOnTheBbsUrlAndTellsTheGameWhenTheGameClosesIt() throws Exception {
        String bbs = "https://bbs.acmehost.example/forum";
        PrefsUtil.putString(game, SyvolorConfig.CONFIG_TAG, "buoy_bbs_url", bbs);
        GameWebViewClient client = new GameWebViewClient() {
            public void onJavaScriptCall(String callName, String jsonData, JavaScriptResult result) {
            }

            public void onClose(String url) {
                results.add("closed " + url);
            }

            public void onWebViewLoadingStart(String url) {
            }

            public void onWebViewLoadingFinish(String url) {
            }

            public void onWebViewError(String errorUrl, Exception e) {
            }
        };
        invoke(CommandManager.COMMAND_OPEN_FORUM, client, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(bbs, shadowOf(findWebView(dialog.getWindow().getDecorView())).getLastLoadedUrl());
        assertTrue(client.close());
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("[closed " + bbs + "]", results.toString());
    }

    @Test
    public void theSysNoticeReopensAfterLoginOnTheNoticeUrlUntilConfirmed() throws Exception {
        PrefsUtil.putString(game, SyvolorConfig.CONFIG_TAG, "annoucepageurl", "https://notice.acmehost.example/n?lang=en");
        // the game starts with the player's saved account, which logs in by itself
        logIn(game, "webnotice");
        invoke(CommandManager.COMMAND_SHOW_LOGIN_VIEW, (LoginCallbackListener) (code, uid, token) -> results.add("login " + code));
        waitForResults(1);
        invoke(CommandManager.COMMAND_SYS_NOTICE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String url = shadowOf(findWebView(dialog.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://notice.acmehost.example/n?lang=en&time="));
        dialog.findViewById(R.id.witchsplay_sys_notice_confirm).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void getPisAnswersThePisOfTheLaunchConfig() throws Exception {
        StatStub.putDynamicConfig("pis", 37);
        // a new start of the game, the system running the service that init starts
        PayFlow.initialized = false;
        invoke(CommandManager.COMMAND_SDK_INIT, game, null, (InitCallbackListener) (code, msg) -> results.add("init " + code), false);
        Robolectric.buildIntentService(InitSDKService.class, new Intent(game, InitSDKService.class)).handleIntent();
        waitForResults(1);
        invoke(CommandManager.COMMAND_GET_PIS);
        assertEquals(37, CommandManager.getInstance().returnValue(CommandManager.COMMAND_GET_PIS, "pis"));
    }

    @Test
    public void checkOnNetworkAnswersSafeAndClosesItsLoading() throws Exception {
        invoke(CommandManager.COMMAND_CHECK_ON_NETWORK, (CheckOnNetListener) code -> results.add("code " + code));
        assertEquals("[code 0]", results.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void adVideosSayWhetherOneIsReadyAndPlayToTheGamesCallbacks() throws Exception {
        Object callbacks = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GamiRewardVideoCallback.class, GamiInterstitialVideoCallback.class},
                (proxy, method, args) -> results.add(method.getName() + " " + args[0]));
        CommandManager commands = CommandManager.getInstance();
        String key = CommandManager.COMMAND_AD_VIDEO;
        assertEquals(false, commands.returnValue(key, "has_reward_video", "reward-1"));
        AdSDK.setRewardedVideoAvailable("reward-1", true);
        assertEquals(true, commands.returnValue(key, "has_reward_video", "reward-1"));
        commands.invoke(key, InvokeParam.Create().setContext(game).setFlag(1).setParams(callbacks));
        commands.invoke(key, InvokeParam.Create().setContext(game).setFlag(3).setParams("reward-1"));
        assertEquals(false, commands.returnValue(key, "has_interstitial_video", game, "inter-1"));
        AdInterstitial.setAvailable("inter-1", true);
        assertEquals(true, commands.returnValue(key, "has_interstitial_video", game, "inter-1"));
        commands.invoke(key, InvokeParam.Create().setContext(game).setFlag(5).setParams(game, "inter-1", callbacks));
        assertEquals("[onRewardedVideoStarted reward-1, onRewardedVideoCompleted reward-1, onRewardedVideoClosed reward-1,"
                + " onInterstitialShown inter-1, onInterstitialDismissed inter-1]", results.toString());
    }

    @Test
    public void initWithoutNetworkAtTheResourceCheckOpensTheNoNetworkPageWhoseButtonRestartsTheGame() throws Exception {
        // the package's debug entry turns the resource check on; its stored result is "no network"
        game.getSharedPreferences("GamiplayDebugConfig", Context.MODE_PRIVATE).edit()
                .putString("needtocheckresource", "1").commit();
        PrefsUtil.putString(game, SyvolorConfig.CONFIG_TAG, "CheckResourceResult", "1");
        invoke(CommandManager.COMMAND_SDK_INIT, game, null, null, false);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
        GLWebviewActivity page = Robolectric.buildActivity(GLWebviewActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.syvolor_ll_resource_no_network).getVisibility());
        ShadowProcess.clearKilledProcesses();
        page.findViewById(R.id.syvolor_bt_resource_restart).performClick();
        assertEquals(CoreDemoActivity.class.getName(),
                shadowOf(game.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the view and the holders around it in the detail window are all visible. */
    private static boolean shown(View view) {
        for (View v = view; v != null && !(v.getParent() instanceof android.widget.HorizontalScrollView);
             v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    private void invoke(String key, Object... params) {
        CommandManager.getInstance().invoke(key, InvokeParam.Create().setContext(game).setParams(params));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForResults(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return results.size() >= count;
            }
        });
        assertEquals(results.toString(), count, results.size());
    }
}
