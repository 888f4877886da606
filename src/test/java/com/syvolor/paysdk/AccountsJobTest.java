package com.syvolor.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.GamiSDKSeniorCallback;
import com.lanvevex.paysdk.interfaces.GetFBIconListener;
import com.lanvevex.paysdk.interfaces.InitCallbackListener;
import com.lanvevex.paysdk.interfaces.LoginCallbackListener;
import com.lanvevex.paysdk.interfaces.LoginWithActivityCallbackListener;
import com.lanvevex.paysdk.model.GamiSDKResult;
import com.ralradex.paysdk.JodoLoginActivity;
import com.stone.endpoints.UrlConfig;
import com.stone.sdkcore.R;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.func.PayFlow;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AccountEndpoints;
import stubs.server.Request;
import stubs.server.StatStub;
import stubs.server.StubServer;

/**
 * The login jobs as a game calls them through CommandManager, against the stand-in account server.
 * The SDK keeps its state in statics for the whole process, so each test starts as a new start of
 * the game on a new device, logged out (as a game's log out leaves it), and uses login names of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobTest {

    private Activity game;
    /** "code uid" of each result the game's login listener got. */
    private final List<String> logins = new ArrayList<String>();
    private final LoginCallbackListener listener = (code, uid, token) -> logins.add(code + " " + uid);

    @Before
    public void start() throws Exception {
        StubServer.start();
        StubServer.reset();
        // the server's online config turns off the notice page that follows a login
        StatStub.putDynamicConfig("enableannouncepage", false);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        CommandManager.getInstance().init(game.getApplication());
        CommandManager.getInstance().invoke(CommandManager.COMMAND_APP_INIT,
                InvokeParam.Create().setContext(game.getApplication()));
        newStart();
        invoke(CommandManager.COMMAND_LOG_OUT_CURRENT_ACCOUNT);
    }

    /**
     * The game starts in a new process (the system's part): the account manager holds no accounts in
     * memory, and init reads the stored ones again.
     */
    private void newStart() throws Exception {
        Field instance = SyvolorAccountManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // an init an earlier test class left unfinished (its services never run) would keep this one out
        PayFlow.initialized = false;
        final boolean[] initialized = {false};
        invoke(CommandManager.COMMAND_SDK_INIT, game, null, (InitCallbackListener) (code, msg) -> initialized[0] = true, false);
        waitFor(() -> initialized[0]);
    }

    @Test
    public void registerThenLogInReachesTheGameWithTheAccountId() throws Exception {
        invoke(CommandManager.COMMAND_SHOW_LOGIN_VIEW, listener);
        enter("alice", "secret1", R.id.witchsplay_login_register_btn);
        waitForLogins(1);
        String id = AccountEndpoints.accountIdOf("alice");
        assertEquals("0 " + id, logins.get(0));
        assertEquals(true, CommandManager.getInstance().returnValue(CommandManager.COMMAND_SHOW_LOGIN_VIEW_WITHOUT_CHANGE, "isLogin"));
        // the registered account is the logged-in one for the jobs that ask for the game uid
        SyvolorAccountManager accounts = SyvolorAccountManager.getInstance(game);
        assertEquals(accounts.getCurrentAccount().getGameUid(), accounts.getCurrentGameUid(game));

        invoke(CommandManager.COMMAND_LOG_OUT_CURRENT_ACCOUNT);
        invoke(CommandManager.COMMAND_SHOW_LOGIN_VIEW, listener);
        enter("alice", "secret1", R.id.witchsplay_login_btn);
        waitForLogins(2);
        assertEquals("0 " + id, logins.get(1));
    }

    @Test
    public void wrongPasswordAndEmptyFieldShowTheirErrors() throws Exception {
        invoke(CommandManager.COMMAND_SHOW_LOGIN_VIEW, listener);
        enter("bob", "secret2", R.id.witchsplay_login_register_btn);
        waitForLogins(1);
        invoke(CommandManager.COMMAND_CHANGE_ACCOUNT_VIEW, listener);

        enter("bob", "other", R.id.witchsplay_login_btn);
        waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        enter("bob", "", R.id.witchsplay_login_btn);
        assertEquals(game.getString(R.string.witchsplay_login_input_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(1, logins.size());
        assertFalse(SdkCallbackManager.isLoggedIn());
    }

    @Test
    public void autoLoginUsesTheStoredGuestToken() throws Exception {
        invoke(CommandManager.COMMAND_SHOW_LOGIN_VIEW, listener);
        dialogView(R.id.witchsplay_login_visitor_btn).performClick();
        waitForLogins(1);

        // the next start of the game: the guest logs in again by itself, after the countdown
        SdkCallbackManager.setLoggedIn(false);
        invoke(CommandManager.COMMAND_SHOW_LOGIN_VIEW, listener);
        waitForLogins(2);
        assertEquals(logins.get(0), logins.get(1));
        // without the switch-account choice the login starts at once
        SdkCallbackManager.setLoggedIn(false);
        invoke(CommandManager.COMMAND_SHOW_LOGIN_VIEW_WITHOUT_CHANGE, listener);
        waitForLogins(3);
        List<Request> sent = StubServer.received("/usercenter/openlogin");
        assertEquals(3, sent.size());
        assertEquals(sent.get(0).param("opentoken"), sent.get(2).param("opentoken"));
    }

    @Test
    public void changeAccountCleanLoginStateAndLogOutClearTheLoginState() throws Exception {
        invoke(CommandManager.COMMAND_SHOW_LOGIN_VIEW, listener);
        enter("carol", "secret3", R.id.witchsplay_login_register_btn);
        waitForLogins(1);
        assertTrue(SdkCallbackManager.isAutoLogin(game));

        invoke(CommandManager.COMMAND_CHANGE_ACCOUNT_VIEW, listener);
        assertFalse(SdkCallbackManager.isLoggedIn());
        assertFalse(SdkCallbackManager.isAutoLogin(game));
        // the login screen, not the auto login
        enter("carol", "secret3", R.id.witchsplay_login_btn);
        waitForLogins(2);
        // unlike a log out, the next start logs in by itself
        invoke(CommandManager.COMMAND_CLEAN_LOGIN_STATE_VIEW);
        assertFalse(SdkCallbackManager.isLoggedIn());
        assertTrue(SdkCallbackManager.isAutoLogin(game));

        invoke(CommandManager.COMMAND_LOG_OUT_CURRENT_ACCOUNT);
        assertEquals(false, CommandManager.getInstance().returnValue(CommandManager.COMMAND_SHOW_LOGIN_VIEW_WITHOUT_CHANGE, "isLogin"));
        assertFalse(SdkCallbackManager.isAutoLogin(game));
    }

    @Test
    public void loginAndChangeAccountActivitiesHandTheResultOnAndClose() throws Exception {
        final List<String> results = new ArrayList<String>();
        LoginWithActivityCallbackListener activityListener = (code, uid, token) -> results.add(code + " " + uid);
        String[] keys = {CommandManager.COMMAND_SHOW_LOGIN_ACTIVITY, CommandManager.COMMAND_CHANGE_ACCOUNT_ACTIVITY};
        for (int i = 0; i < keys.length; i++) {
            final int count = i + 1;
            invoke(keys[i], activityListener);
            Intent started = shadowOf(game).getNextStartedActivity();
            assertEquals(JodoLoginActivity.class.getName(), started.getComponent().getClassName());
            Activity host = Robolectric.buildActivity(JodoLoginActivity.class, started).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // the login screen, not the auto login of the guest logged in before the change
            dialogView(R.id.witchsplay_login_visitor_btn).performClick();
            waitFor(() -> results.size() == count);
            assertTrue(host.isFinishing());
        }
        assertTrue(results.get(0), results.get(0).startsWith("0 A"));
        assertEquals(results.get(0), results.get(1));
    }

    @Test
    public void facebookLoginReachesTheGameAndGivesTheAvatar() throws Exception {
        // the player's Facebook account on the device
        AccessToken.setSignedInAccount(new AccessToken("fb-token-1", "fb1", Arrays.asList("public_profile"),
                new Date(System.currentTimeMillis() + 86400000L)));
        invoke(CommandManager.COMMAND_SHOW_LOGIN_VIEW, listener);
        dialogView(R.id.witchsplay_login_facebook_btn).performClick();
        waitForLogins(1);
        assertEquals("0 " + AccountEndpoints.accountIdOf("2:fb1"), logins.get(0));

        final List<String> avatars = new ArrayList<String>();
        invoke(CommandManager.COMMAND_GET_ACCOUNT_AVATAR, 200, 100, new GetFBIconListener() {
            @Override
            public void onCompleted(String url) {
                avatars.add(url);
            }

            @Override
            public void onFailed(String msg) {
                avatars.add("failed: " + msg);
            }
        });
        waitFor(() -> avatars.size() == 1);
        assertEquals("https://graph.facebook.com/fb1/picture?width=100&height=200", avatars.get(0));
    }

    @Test
    public void lzLoginWithoutSpecialTypeOpensTheLoginScreen() throws Exception {
        // a device without accounts asks the server, which holds none for it either
        invoke(CommandManager.COMMAND_SHOW_LOGIN_IN_LZ, listener);
        waitFor(() -> onScreen(R.id.witchsplay_login_visitor_btn));
        assertEquals(1, StubServer.received("/usercenter/h5CheckBeforeLogin").size());
        dialogView(R.id.witchsplay_login_visitor_btn).performClick();
        waitForLogins(1);
    }

    @Test
    public void aNewStartLogsInTheLastStoredAccountAndTheListSwitchesAndDeletes() throws Exception {
        invoke(CommandManager.COMMAND_SHOW_LOGIN_VIEW, listener);
        enter("frank", "secret6", R.id.witchsplay_login_register_btn);
        waitForLogins(1);
        invoke(CommandManager.COMMAND_CHANGE_ACCOUNT_VIEW, listener);
        enter("grace", "secret7", R.id.witchsplay_login_register_btn);
        waitForLogins(2);

        // the stored accounts get their names back from the server's "lns"
        newStart();
        invoke(CommandManager.COMMAND_SHOW_LOGIN_VIEW, listener);
        assertEquals("Logging in: grace", ((TextView) dialogView(R.id.witchsplay_auto_login_text)).getText().toString());
        waitForLogins(3);
        assertEquals(logins.get(1), logins.get(2));

        // the login screen lists both: a delete button takes its row off, a row fills its account in
        invoke(CommandManager.COMMAND_CHANGE_ACCOUNT_VIEW, listener);
        assertEquals(2, ((ListView) dialogView(R.id.witchsplay_login_account_list)).getAdapter().getCount());
        row(0, R.id.witchsplay_account_delete_btn).performClick();
        row(0, R.id.witchsplay_account_item_name).performClick();
        assertEquals(1, ((ListView) dialogView(R.id.witchsplay_login_account_list)).getAdapter().getCount());
        assertEquals("frank", ((EditText) dialogView(R.id.witchsplay_login_account_edit)).getText().toString());
        dialogView(R.id.witchsplay_login_btn).performClick();
        waitForLogins(4);
        assertEquals(logins.get(0), logins.get(3));

        // on the next start the server's "lns" names the deleted account again, but its password is gone
        newStart();
        invoke(CommandManager.COMMAND_CHANGE_ACCOUNT_VIEW, listener);
        row(1, R.id.witchsplay_account_item_name).performClick();
        assertEquals("grace", ((EditText) dialogView(R.id.witchsplay_login_account_edit)).getText().toString());
        assertEquals("", ((EditText) dialogView(R.id.witchsplay_login_password_edit)).getText().toString());
    }

    @Test
    public void agreementResetPasswordAndAccountPagesOpenTheirUrls() throws Exception {
        invoke(CommandManager.COMMAND_SHOW_LOGIN_VIEW, listener);
        enter("erin", "secret5", R.id.witchsplay_login_register_btn);
        waitForLogins(1);
        assertEquals(UrlConfig.agreementShowUrl(), openedPage(CommandManager.COMMAND_SHOW_AGREEMENT));
        assertEquals(UrlConfig.resetPasswordUrl() + "?ln=erin", openedPage(CommandManager.COMMAND_SHOW_REGETPSW_VIEW));
        String gameUid = SyvolorAccountManager.getInstance(game).getCurrentAccount().getGameUid();
        String page = openedPage(CommandManager.COMMAND_SHOW_ACCOUNT_MANAGE_VIEW);
        assertTrue(page, page.startsWith(UrlConfig.mainPageUrl() + "?from=android-sdk&gameuid=" + gameUid));
    }

    @Test
    public void seniorCallLogsInWithoutTheScreen() throws Exception {
        final List<GamiSDKResult> results = new ArrayList<GamiSDKResult>();
        GamiSDKSeniorCallback callback = result -> {
            if (result.get(GamiSDKResult.CODE) != 3) {
                results.add(result);
            }
        };
        invoke(CommandManager.COMMAND_SENIOR_CALL, "register_without_ui", callback, new Object[]{"dave", "secret4"});
        waitFor(() -> results.size() == 1);
        invoke(CommandManager.COMMAND_SENIOR_CALL, "login_without_ui", callback, new Object[]{"dave", "bad"});
        waitFor(() -> results.size() == 2);
        invoke(CommandManager.COMMAND_SENIOR_CALL, "login_without_ui", callback, new Object[]{"", "secret4"});
        waitFor(() -> results.size() == 3);
        assertEquals(AccountEndpoints.accountIdOf("dave"), results.get(0).get(GamiSDKResult.ACCOUNT_UID));
        assertEquals(Integer.valueOf(AccountEndpoints.CODE_WRONG_PASSWORD), results.get(1).get(GamiSDKResult.LOGIN_FAIL_CODE));
        assertEquals(Integer.valueOf(LoginManager2.CODE_EMPTY_INPUT), results.get(2).get(GamiSDKResult.LOGIN_FAIL_CODE));
        // only the game's own login reaches its login listener
        assertTrue(logins.isEmpty());
    }

    private void invoke(String key, Object... params) {
        CommandManager.getInstance().invoke(key, InvokeParam.Create().setContext(game).setParams(params));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The URL of the web page the command opens. */
    private String openedPage(String key) {
        while (shadowOf(game).getNextStartedActivity() != null) {
            // earlier pages
        }
        invoke(key);
        Intent page = shadowOf(game).getNextStartedActivity();
        return page == null ? null : page.getStringExtra("glc_kbu");
    }

    /** The view of the login screen's stored-account row, as the list shows it. */
    private static View row(int position, int id) {
        ListView list = (ListView) dialogView(R.id.witchsplay_login_account_list);
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private static boolean onScreen(int id) {
        try {
            return dialogView(id) != null;
        } catch (AssertionError e) {
            return false;
        }
    }

    /** The view of the login screens on show (a request's progress dialog may be the latest dialog). */
    private static View dialogView(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View view = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no dialog on show has view " + id);
    }

    private void enter(String name, String password, int button) {
        ((EditText) dialogView(R.id.witchsplay_login_account_edit)).setText(name);
        ((EditText) dialogView(R.id.witchsplay_login_password_edit)).setText(password);
        dialogView(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForLogins(final int count) throws Exception {
        waitFor(() -> logins.size() >= count);
        assertEquals(count, logins.size());
    }

    /**
     * Runs the main looper, with its clock, and the services the SDK started (the system's part)
     * until the condition holds; the requests run on their own threads.
     */
    @SuppressWarnings("unchecked")
    private void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent;
            while ((intent = shadowOf(game.getApplication()).getNextStartedService()) != null) {
                Class<?> service = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(service)) {
                    Robolectric.buildIntentService((Class<IntentService>) service, intent).create().handleIntent();
                } else {
                    Robolectric.buildService((Class<Service>) service, intent).create().startCommand(0, 1);
                }
            }
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
