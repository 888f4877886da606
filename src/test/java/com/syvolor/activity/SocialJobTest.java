package com.syvolor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.syvolor.paysdk.MainLooperWait.initOnce;
import static com.syvolor.paysdk.MainLooperWait.logIn;
import static com.syvolor.paysdk.MainLooperWait.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.share.widget.LikeView;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.paysdk.CustomerServiceActivity;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.BindAccountCallbackListener;
import com.lanvevex.paysdk.interfaces.BindFaceBookCallbackListener;
import com.lanvevex.paysdk.interfaces.CheckFBAccessableCallbackListener;
import com.lanvevex.paysdk.interfaces.CheckFbBindInfoCallbackListener;
import com.lanvevex.paysdk.interfaces.FBInviteCallbackListener;
import com.lanvevex.paysdk.interfaces.FBTokenRefreshCallbackListener;
import com.lanvevex.paysdk.interfaces.FaceBookLikeCallbaskListener;
import com.lanvevex.paysdk.interfaces.FaceBookShareCallbaskListener;
import com.lanvevex.paysdk.interfaces.FacebookGiftListener;
import com.lanvevex.paysdk.interfaces.FetchFBFriendsCallbackListener;
import com.stone.endpoints.UrlConfig;
import com.stone.sdkcore.R;
import com.syvolor.facebookActivity.FacebookActivityController;
import com.syvolor.facebookActivity.FacebookJavaInterface;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.config.SyvolorConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import stubs.server.SocialEndpoints;
import stubs.server.StubServer;

/**
 * The Facebook jobs as a game calls them through CommandManager, with a game account logged in,
 * the Facebook account a test signs in on the device and the stand-in servers. The SDK keeps its
 * state in statics, so each test uses game accounts and Facebook users of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobTest {

    private Activity game;
    private final List<String> results = new ArrayList<String>();

    @Before
    public void start() throws Exception {
        StubServer.start();
        StubServer.reset();
        AccessToken.setCurrentAccessToken(null);
        AccessToken.setSignedInAccount(null);
        Profile.setCurrentProfile(null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        PrefsUtil.putBoolean(game, SyvolorConfig.CONFIG_TAG, "enableannouncepage", false);
        CommandManager.getInstance().init(game.getApplication());
        initOnce(game);
    }

    @Test
    public void bindingTheSignedInFacebookAccountIsWhatTheCheckReports() throws Exception {
        logIn(game, "sociala");
        signInFacebook("fb100");
        invoke(CommandManager.COMMAND_CHECK_BIND_FB, checkListener());
        waitForResults(1);

        invoke(CommandManager.COMMAND_BIND_FB, bindListener());
        waitForResults(2);
        invoke(CommandManager.COMMAND_CHECK_BIND_FB, checkListener());
        waitForResults(3);
        assertEquals(Arrays.asList("bound false", "bind success", "bound true"), results);
        assertEquals("fb100", SocialEndpoints.boundFbUid(SyvolorAccountManager.getInstance(game).getCurrentGameUid(game)));
    }

    @Test
    public void withNoFacebookAccountTheBindIsCancelled() throws Exception {
        logIn(game, "socialb");
        invoke(CommandManager.COMMAND_BIND_FB, bindListener());
        waitForResults(1);
        invoke(CommandManager.COMMAND_BIND_FB_ACCOUNT, new BindAccountCallbackListener() {
            @Override
            public void onbindFBSuccess(String uid, String account, String nickname) {
                results.add("bind account success");
            }

            @Override
            public void onbindFBFailed(String errorMsg) {
                results.add("bind account failed " + errorMsg);
            }
        });
        waitForResults(2);
        assertEquals(Arrays.asList("bind cancel", "bind account failed Cancelled"), results);
        assertTrue(StubServer.received("/usercenter/bindfacebook").isEmpty());
    }

    @Test
    public void theAccessCheckAndTheTokenRefreshFollowTheBinding() throws Exception {
        logIn(game, "socialg");
        signInFacebook("fb700");
        invoke(CommandManager.COMMAND_CHECK_FB_ACCESSABLE, accessListener());
        waitForResults(1);
        invoke(CommandManager.COMMAND_REFRESH_FB_TOKEN, refreshListener());
        waitForResults(2);
        invoke(CommandManager.COMMAND_BIND_FB, bindListener());
        waitForResults(3);
        invoke(CommandManager.COMMAND_CHECK_FB_ACCESSABLE, accessListener());
        waitForResults(4);
        // an expired session: the refresh logs the bound account in again
        AccessToken.setCurrentAccessToken(null);
        invoke(CommandManager.COMMAND_REFRESH_FB_TOKEN, refreshListener());
        waitForResults(5);
        assertEquals(Arrays.asList("disabled", "fail unbind", "bind success", "enabled", "refreshed"), results);
        assertEquals("fb700", AccessToken.getCurrentAccessToken().getUserId());
    }

    @Test
    public void theFriendsListIsTheFacebookFriendsNotPlayingYetWhomTheGameCanInvite() throws Exception {
        bound("socialc", "fb300");
        GraphRequest.setFriends("fb300", new JSONArray()
                .put(new JSONObject().put("id", "f32").put("name", "Cy").put("installed", false))
                .put(new JSONObject().put("id", "f31").put("name", "Bo").put("installed", false))
                .put(new JSONObject().put("id", "f30").put("name", "Al").put("installed", true)));
        invoke(CommandManager.COMMAND_GET_FB_ALL_FRIENDS, false, friendsListener());
        waitForResults(2);
        JSONArray friends = new JSONArray(results.get(1));
        assertEquals(2, friends.length());
        assertEquals("f31 Bo", friends.getJSONObject(0).getString("friendID") + " " + friends.getJSONObject(0).getString("fbNickname"));
        assertEquals("f32", friends.getJSONObject(1).getString("friendID"));

        final String invitees = new JSONArray().put(friends.getJSONObject(0)).toString();
        invoke(CommandManager.COMMAND_INVITE_FB_FRIENDS, invitees, "Join", "Play with me", new FBInviteCallbackListener() {
            @Override
            public void onCancel() {
                results.add("cancel");
            }

            @Override
            public void onTokenError(String errorMsg) {
                results.add("token error " + errorMsg);
            }

            @Override
            public void onSendFBInviteRequestSuccess(String result) {
                results.add(result);
            }

            @Override
            public void onSendFBInviteRequestFail(Exception e) {
                results.add("fail " + e);
            }
        });
        waitForResults(3);
        assertEquals(invitees, results.get(2));
    }

    @Test
    public void theGameFriendsAreTheServersFriendsWhoHaveAGameAccount() throws Exception {
        bound("socialh", "fb800");
        String friendGameUid = SyvolorAccountManager.getInstance(game).getCurrentGameUid(game);
        results.clear();
        bound("sociali", "fb810");
        SocialEndpoints.putFriends("fb810", new JSONArray()
                .put(new JSONObject().put("id", "fb800").put("name", "Dee").put("imgUrl", ""))
                .put(new JSONObject().put("id", "f82").put("name", "Eve").put("imgUrl", "")));
        invoke(CommandManager.COMMAND_GET_FB_ALL_FRIENDS, true, friendsListener());
        waitForResults(2);
        JSONArray friends = new JSONArray(results.get(1));
        assertEquals(1, friends.length());
        assertEquals("fb800 Dee " + friendGameUid, friends.getJSONObject(0).getString("friendID") + " "
                + friends.getJSONObject(0).getString("fbNickname") + " " + friends.getJSONObject(0).getString("gameUID"));
    }

    @Test
    public void anInviteIsRecordedByTheServerAndLeavesTheInviteList() throws Exception {
        bound("sociald", "fb400");
        SocialEndpoints.putFriends("fb400", new JSONArray()
                .put(new JSONObject().put("id", "f41").put("name", "Ann").put("imgUrl", ""))
                .put(new JSONObject().put("id", "f42").put("name", "Ben").put("imgUrl", "")));
        invoke(CommandManager.COMMAND_SHOW_FBINVITE_VIEW);
        final ListView list = waitForInviteList(2);
        // the list's avatars are kept in the memory cache the invite dialog reads back
        MemoryCache avatars = ImageLoader.getInstance().getMemoryCache();
        avatars.put("avatar", Bitmap.createBitmap(48, 48, Bitmap.Config.RGB_565));
        assertNotNull(avatars.get("avatar"));
        list.getAdapter().getView(0, null, list).performClick();
        inviteDialog().findViewById(R.id.btn_send).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertEquals(Arrays.asList("f41"), SocialEndpoints.invitesOf("fb400"));

        // the social panel's invite tab opens the list again, from the server
        invoke(CommandManager.COMMAND_showSocialActivity);
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.x_witchsplay_daily_activity_content);
        ((ViewGroup) content.findViewWithTag("invite")).getChildAt(0).performClick();
        assertEquals(1, waitForInviteList(1).getAdapter().getCount());
    }

    @Test
    public void theGameRequestGoesToTheFriendsTheGameCanInvite() throws Exception {
        bound("socialj", "fb900");
        GraphRequest.setFriends("fb900", new JSONArray()
                .put(new JSONObject().put("id", "f91").put("installed", false))
                .put(new JSONObject().put("id", "f92").put("installed", false))
                .put(new JSONObject().put("id", "f90").put("installed", true)));
        invoke(CommandManager.COMMAND_CHECK_FB_ACCESSABLE, accessListener());
        waitForResults(2);
        invoke(CommandManager.COMMAND_FB_INVITE_V2);
        assertEquals("fb900", requestsTo("f91").getJSONObject(0).getJSONObject("from").getString("id"));
        assertEquals(1, requestsTo("f92").length());
        assertEquals(0, requestsTo("f90").length());
    }

    @Test
    public void aShareReachesTheListenerAndTheNextOneWaitsItsInterval() throws Exception {
        signInFacebook("fb500");
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        shadowOf(game.getPackageManager()).installPackage(facebookApp);
        FaceBookShareCallbaskListener listener = new FaceBookShareCallbaskListener() {
            @Override
            public void onFaceBookShareCallBack(int code) {
                results.add("share " + code);
            }
        };
        invoke(CommandManager.COMMAND_SHOW_FACEBOOK_SHARE_VIEW, "https://game.example/", "https://game.example/a.png", "Game", "Play it", listener);
        // the system's part: the share screen the command started
        Robolectric.buildActivity(CustomerServiceActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        waitForResults(1);
        invoke(CommandManager.COMMAND_SHOW_FACEBOOK_SHARE_VIEW, "https://game.example/", "https://game.example/a.png", "Game", "Play it", listener);
        assertEquals(Arrays.asList("share 0", "share 18"), results);
    }

    @Test
    public void theLikeScreenHoldsTheLikeButtonOfThePage() throws Exception {
        signInFacebook("fb600");
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        shadowOf(game.getPackageManager()).installPackage(facebookApp);
        invoke(CommandManager.COMMAND_SHOW_FACEBOOK_LIKE_VIEW, "page600", new FaceBookLikeCallbaskListener() {
            @Override
            public void onFaceBookLikeCallBack(int code) {
                results.add("like " + code);
            }
        });
        // the system's part: the like screen the command started
        Activity screen = Robolectric.buildActivity(CustomerServiceActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        find(screen.getWindow().getDecorView(), LikeView.class).performClick();
        LikeView page = new LikeView(game);
        page.setObjectIdAndType("page600", LikeView.ObjectType.PAGE);
        assertEquals("Liked 1", page.getText().toString());
    }

    @Test
    public void withoutTheFacebookAppTheFansPageOpensAsAWebPage() throws Exception {
        PrefsUtil.putString(game, SyvolorConfig.CONFIG_TAG, "buoy_facebook_fans_url", "https://fans.example/game");
        invoke(CommandManager.COMMAND_OPEN_FB_FANS);
        assertEquals("https://fans.example/game", shadowOf(game).getNextStartedActivity().getStringExtra("glc_kbu"));
    }

    @Test
    public void theFacebookActivityPageRunsItsCommandsAndHandsGiftsToTheGame() throws Exception {
        logIn(game, "socialf");
        invoke(CommandManager.COMMAND_ON_ROLELOADED, "s1", "Server 1", "Hero", 10, null);
        invoke(CommandManager.COMMAND_SHOW_FACEBOOK_ACTIVITY, new FacebookGiftListener() {
            @Override
            public void onGiftCallback(String from, String nonce) {
                results.add("gift " + from + " " + nonce);
            }
        });
        ShadowWebView page = shadowOf(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class));
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith(UrlConfig.facebookActivityUrl() + "?gameuid="));

        // what the page's script does: window.myAndroid.runComand(...)
        FacebookJavaInterface js = (FacebookJavaInterface) page.getJavascriptInterface("myAndroid");
        String gift = Base64.encodeToString("{\"cpGiftId\":\"g7\",\"message\":\"thanks\"}".getBytes("UTF-8"), Base64.NO_WRAP);
        js.runComand("{\"class_name\":\"ConsumeGiftCommand\",\"callback\":\"onGift\",\"params\":[\"" + gift + "\"]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("gift g7 thanks"), results);
        String call = page.getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:onGift(window.myAndroid.getReslut('"));
        String id = call.substring(call.indexOf("('") + 2, call.indexOf("')"));
        assertEquals(0, new JSONObject(js.getReslut(id)).getJSONObject("state").getInt("code"));
    }

    @Test
    public void aGraphErrorOfTheActivityPageCommandReachesThePage() throws Exception {
        logIn(game, "socialk");
        // the app's session was replaced on the device: the Graph answers it with an error
        AccessToken.setCurrentAccessToken(new AccessToken("token-old", "fb1100", Arrays.asList("public_profile"),
                new Date(System.currentTimeMillis() + 3600000L)));
        signInFacebook("fb1100");
        ShadowWebView page = showFacebookActivity();
        FacebookJavaInterface js = (FacebookJavaInterface) page.getJavascriptInterface("myAndroid");
        js.runComand("{\"class_name\":\"DeleteGameRequstComand\",\"callback\":\"onDelete\"}");
        shadowOf(Looper.getMainLooper()).idle();
        String call = page.getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:onDelete(window.myAndroid.getReslut('"));
        String id = call.substring(call.indexOf("('") + 2, call.indexOf("')"));
        assertTrue(new JSONObject(js.getReslut(id)).getJSONObject("state").getInt("code") != 0);
        js.closeWebView();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oneBackPressKeepsTheFacebookActivityPageOpenAndASecondClosesIt() throws Exception {
        logIn(game, "sociall");
        showFacebookActivity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        pressBack(dialog);
        assertTrue(dialog.isShowing());
        pressBack(dialog);
        assertTrue(!dialog.isShowing());
    }

    /** Opens the Facebook activity page; one an earlier test left open is closed first. */
    private ShadowWebView showFacebookActivity() {
        FacebookActivityController.getInstance(game).close();
        shadowOf(Looper.getMainLooper()).idle();
        invoke(CommandManager.COMMAND_ON_ROLELOADED, "s1", "Server 1", "Hero", 10, null);
        invoke(CommandManager.COMMAND_SHOW_FACEBOOK_ACTIVITY, new FacebookGiftListener() {
            @Override
            public void onGiftCallback(String from, String nonce) {
                results.add("gift " + from + " " + nonce);
            }
        });
        return shadowOf(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class));
    }

    private static void pressBack(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The game requests fbUid finds in the stand-in graph when it signs in on the device. */
    private static JSONArray requestsTo(String fbUid) throws Exception {
        signInFacebook(fbUid);
        final JSONObject[] answer = new JSONObject[1];
        new GraphRequest(AccessToken.getSignedInAccount(), "/me/apprequests", null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                answer[0] = response.getJSONObject();
            }
        }).executeAsync();
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0].getJSONArray("data");
    }

    /** A game account logged in through the SDK, bound to a Facebook account signed in on the device. */
    private void bound(String name, String fbUid) throws Exception {
        logIn(game, name);
        signInFacebook(fbUid);
        invoke(CommandManager.COMMAND_BIND_FB, bindListener());
        waitForResults(1);
        assertEquals("bind success", results.get(0));
    }

    private static void signInFacebook(String fbUid) {
        AccessToken.setSignedInAccount(new AccessToken("token-" + fbUid, fbUid, Arrays.asList("public_profile", "user_friends"),
                new Date(System.currentTimeMillis() + 3600000L)));
    }

    private BindFaceBookCallbackListener bindListener() {
        return new BindFaceBookCallbackListener() {
            @Override
            public void bindSuccess() {
                results.add("bind success");
            }

            @Override
            public void bindCancel() {
                results.add("bind cancel");
            }

            @Override
            public void bindFail(int errorCode, String errorMsg) {
                results.add("bind fail " + errorMsg);
            }
        };
    }

    private CheckFBAccessableCallbackListener accessListener() {
        return new CheckFBAccessableCallbackListener() {
            @Override
            public void onEnable(String name) {
                results.add("enabled");
            }

            @Override
            public void onDisable() {
                results.add("disabled");
            }
        };
    }

    private FBTokenRefreshCallbackListener refreshListener() {
        return new FBTokenRefreshCallbackListener() {
            @Override
            public void onSucceed(String name) {
                results.add("refreshed");
            }

            @Override
            public void onFail(Exception e) {
                results.add("fail " + e.getMessage());
            }

            @Override
            public void onCancel() {
                results.add("refresh cancel");
            }
        };
    }

    private FetchFBFriendsCallbackListener friendsListener() {
        return new FetchFBFriendsCallbackListener() {
            @Override
            public void onFetchFBFriendsSuccess(String friends) {
                results.add(friends);
            }

            @Override
            public void onFetchFBFriendsFail(Exception e) {
                results.add("fail " + e);
            }

            @Override
            public void onTokenError(String errorMsg) {
                results.add("token error " + errorMsg);
            }
        };
    }

    private CheckFbBindInfoCallbackListener checkListener() {
        return new CheckFbBindInfoCallbackListener() {
            @Override
            public void resultcallback(boolean flag) {
                results.add("bound " + flag);
            }

            @Override
            public void errcallback(String err) {
                results.add("check error " + err);
            }
        };
    }

    /** The invite dialog shown last, or null. */
    private static Dialog inviteDialog() {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.btn_send) != null) {
                found = dialog;
            }
        }
        return found;
    }

    private ListView waitForInviteList(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = inviteDialog();
                ListView list = dialog == null ? null : (ListView) dialog.findViewById(R.id.witchsplay_fb_invite_list);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        return (ListView) inviteDialog().findViewById(R.id.witchsplay_fb_invite_list);
    }

    private void invoke(String key, Object... params) {
        CommandManager.getInstance().invoke(key, InvokeParam.Create().setContext(game).setParams(params));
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
