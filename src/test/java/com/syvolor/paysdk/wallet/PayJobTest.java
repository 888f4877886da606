package com.syvolor.paysdk.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.syvolor.paysdk.MainLooperWait.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.huawei.hms.iap.IapClient;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.paysdk.CheckPayResultService;
import com.lanvevex.paysdk.GamiPayviewActivity;
import com.lanvevex.paysdk.InitSDKService;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.GamiSDKSeniorCallback;
import com.lanvevex.paysdk.interfaces.InitCallbackListener;
import com.lanvevex.paysdk.interfaces.OrderCallbackListener;
import com.lanvevex.paysdk.model.GamiPayInfo;
import com.lanvevex.paysdk.model.GamiSDKResult;
import com.lanvevex.paysdk.wallet.GooglePayActivity;
import com.lanvevex.paysdk.wallet.GooglePayInfo;
import com.lanvevex.paysdk.wallet.GooglePayRecordHelper;
import com.lanvevex.paysdk.wallet.GooglePayService;
import com.samsung.android.sdk.iap.lib.b.d;
import com.stone.sdkcore.R;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.func.PayFlow;
import com.syvolor.paysdk.wallet.catappult.CatappultActivity;
import com.syvolor.paysdk.wallet.huawei.HuaweiPayActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.PayEndpoints;
import stubs.server.StatStub;
import stubs.server.StubServer;

/**
 * The pay jobs as a game calls them through CommandManager, against the stand-in pay server. The
 * tests play the system's part: they start the activities and run the services the SDK starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {

    private static int orders;
    private Activity game;
    private String payer;
    /** "cporderid code" of each result the game's pay listener got. */
    private final List<String> results = new ArrayList<String>();
    private final OrderCallbackListener listener = new OrderCallbackListener() {
        @Override
        public void onOrderCallback(String info, int code, String msg) {
            results.add(info + " " + code);
        }
    };

    @Before
    public void start() throws Exception {
        StubServer.start();
        StubServer.reset();
        // the server's online config, which the first init stores, turns off the notice page that follows a login
        StatStub.putDynamicConfig("enableannouncepage", false);
        IabHelper.clearTestPurchases();
        IapClient.clearTestPurchases();
        d.clearTestPurchases();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // a re-delivery an earlier test left waiting (the SDK's record store outlives a test)
        while (GooglePayRecordHelper.getNotHandled(game) != null) {
            GooglePayRecordHelper.delete2(game, GooglePayRecordHelper.getNotHandled(game).get(0));
        }
        PrefsUtil.putBoolean(game, SyvolorConfig.CONFIG_TAG, "enableannouncepage", false);
        CommandManager.getInstance().init(game.getApplication());
        if (!PayFlow.initialized) {
            invoke(CommandManager.COMMAND_APP_INIT);
            invoke(CommandManager.COMMAND_SDK_INIT, game, null, new InitCallbackListener() {
                @Override
                public void onSdkInitFinished(int code, String msg) {
                }
            }, false);
        }
        // the SDK keeps the activity sdk_init got (Huawei and Catappult start from it); each test has a new one
        PayFlow.currentActivity = game;
        if (!PayFlow.payInProgress) {
            // the system runs the init service that sdk_init starts
            Robolectric.buildIntentService(InitSDKService.class, new Intent(game, InitSDKService.class)).create().handleIntent();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return PayFlow.payInProgress;
                }
            });
        }
        // each test pays with an account of its own
        payer = "payer" + (++orders);
        invoke(CommandManager.COMMAND_LOG_OUT_CURRENT_ACCOUNT);
        invoke(CommandManager.COMMAND_SENIOR_CALL, "register_without_ui", new GamiSDKSeniorCallback() {
            @Override
            public void onResult(GamiSDKResult result) {
            }
        }, new Object[]{payer, "secret"});
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SdkCallbackManager.isLoggedIn();
            }
        });
        PayEndpoints.addProduct("gems_a", 499);
        PayEndpoints.addProduct("gems_b", 499);
    }

    @Test
    public void googlePurchaseReachesTheGameAsPaidAndTheServerDeliversIt() throws Exception {
        PayEndpoints.offerChannel("Google Play", "google", 1, 0);
        PayEndpoints.setDefaultPayType(1);
        IabHelper.setWillPay("gems_a", "GPA.0001");
        String cporderid = showPayView(null);
        payInStore();
        waitForResult();
        assertEquals(cporderid + " 3", results.get(0));
        PayEndpoints.Order order = PayEndpoints.order(cporderid);
        assertEquals("delivered", order.state);
        assertEquals("GPA.0001", order.storeOrderId);
    }

    @Test
    public void withoutAPurchaseTheGameHearsTheFailure() throws Exception {
        PayEndpoints.offerChannel("Google Play", "google", 1, 0);
        PayEndpoints.setDefaultPayType(1);
        String cporderid = showPayView(null);
        payInStore();
        waitForResult();
        assertEquals(cporderid + " 5", results.get(0));
        assertEquals("created", PayEndpoints.order(cporderid).state);
    }

    @Test
    public void theSkuIdVariantBuysTheProductOfThatId() throws Exception {
        PayEndpoints.offerChannel("Google Play", "google", 1, 0);
        PayEndpoints.setDefaultPayType(1);
        IabHelper.setWillPay("gems_b", "GPA.0002");
        String cporderid = showPayView("gems_b");
        payInStore();
        waitForResult();
        assertEquals(cporderid + " 3", results.get(0));
        assertEquals("gems_b", PayEndpoints.order(cporderid).productId);
        assertEquals("delivered", PayEndpoints.order(cporderid).state);
    }

    @Test
    public void aGooglePurchaseWhoseCheckNeverRanIsDeliveredAtTheNextLogin() throws Exception {
        PayEndpoints.offerChannel("Google Play", "google", 1, 0);
        PayEndpoints.setDefaultPayType(1);
        IabHelper.setWillPay("gems_a", "GPA.0003");
        String cporderid = showPayView(null);
        Robolectric.buildActivity(GooglePayActivity.class, nextActivity(GooglePayActivity.class)).setup();
        dieBeforeTheCheck();
        logInOnTheScreen();
        payInStore();
        waitForResult();
        assertEquals(cporderid + " 3", results.get(0));
        assertEquals("GPA.0003", PayEndpoints.order(cporderid).storeOrderId);
    }

    @Test
    public void anOwnedGooglePurchaseTheServerRefusesAtLoginFailsAndIsConsumedOnlyWithoutALocalRecord() throws Exception {
        SdkCallbackManager.setOrderListener(listener);
        IabHelper.addOwnedPurchase("gems_a", "GPA.0004", "unknown-2");
        logInOnTheScreen();
        // the login's lost-purchase check starts the re-delivery
        runService(GooglePayService.class);
        payInStore();
        waitForResult();
        assertEquals("unknown-2 5", results.get(0));
        assertFalse(ownedInStore("gems_a"));
        // the same, for a purchase this device has a local record of
        GooglePayRecordStore.save(game, new GooglePayInfo("gems_b", "unknown-3", "", ""));
        IabHelper.addOwnedPurchase("gems_b", "GPA.0005", "unknown-3");
        logInOnTheScreen();
        runService(GooglePayService.class);
        payInStore();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return results.size() > 1;
            }
        });
        assertEquals("unknown-3 5", results.get(1));
        assertTrue(ownedInStore("gems_b"));
        GooglePayRecordStore.deleteBySku(game, new GooglePayInfo("gems_b", "unknown-3", "", ""));
    }

    private boolean ownedInStore(String sku) {
        final Inventory[] owned = {null};
        new IabHelper(game, "").queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                owned[0] = inventory;
            }
        });
        return owned[0].hasPurchase(sku);
    }

    @Test
    public void galaxyStorePurchaseReachesTheGameAsPaidAndTheServerDeliversIt() throws Exception {
        PayEndpoints.offerChannel("Galaxy Store", "galaxy_store", 5, 0);
        PayEndpoints.setDefaultPayType(5);
        d.setWillPay("gems_a", 4.99);
        String cporderid = showPayView(null);
        payInStore();
        waitForResult();
        assertEquals(cporderid + " 3", results.get(0));
        assertEquals("delivered", PayEndpoints.order(cporderid).state);
    }

    @Test
    public void aGalaxyStorePurchaseWhoseCheckNeverRanIsDeliveredAtTheNextLogin() throws Exception {
        PayEndpoints.offerChannel("Galaxy Store", "galaxy_store", 5, 0);
        PayEndpoints.setDefaultPayType(5);
        d.setWillPay("gems_a", 4.99);
        String cporderid = showPayView(null);
        Robolectric.buildActivity(GooglePayActivity.class, nextActivity(GooglePayActivity.class)).setup();
        dieBeforeTheCheck();
        logInOnTheScreen();
        // the login's lost-purchase check starts the re-delivery
        runService(GooglePayService.class);
        payInStore();
        waitForResult();
        assertEquals(cporderid + " 3", results.get(0));
        assertEquals("delivered", PayEndpoints.order(cporderid).state);
    }

    @Test
    public void catappultPaymentIsCheckedWhenTheWalletReturnsPaid() throws Exception {
        PayEndpoints.offerChannel("AppCoins", "catappult", 4, 0);
        PayEndpoints.setDefaultPayType(4);
        final String cporderid = showPayView(null);
        final Activity pay = Robolectric.buildActivity(CatappultActivity.class, nextActivity(CatappultActivity.class)).setup().get();
        // the wallet app the SDK opens: the user pays there and it returns OK
        final Intent[] wallet = {null};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                wallet[0] = shadowOf(pay).getNextStartedActivity();
                return wallet[0] != null;
            }
        });
        assertTrue(PayEndpoints.payOnWeb(cporderid));
        shadowOf(pay).receiveResult(wallet[0], Activity.RESULT_OK, null);
        waitForResult();
        // the Catappult flow reports 0 for paid
        assertEquals(cporderid + " 0", results.get(0));
        assertEquals("delivered", PayEndpoints.order(cporderid).state);
    }

    @Test
    public void catappultPaymentIsCheckedWhenTheScreenTurnedWhileTheWalletWasOpen() throws Exception {
        PayEndpoints.offerChannel("AppCoins", "catappult", 4, 0);
        PayEndpoints.setDefaultPayType(4);
        final String cporderid = showPayView(null);
        ActivityController<CatappultActivity> pay =
                Robolectric.buildActivity(CatappultActivity.class, nextActivity(CatappultActivity.class)).setup();
        final Activity first = pay.get();
        final Intent[] wallet = {null};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                wallet[0] = shadowOf(first).getNextStartedActivity();
                return wallet[0] != null;
            }
        });
        assertTrue(PayEndpoints.payOnWeb(cporderid));
        // the player turns the phone while paying in the wallet: the system recreates the pay screen
        pay.recreate();
        shadowOf(pay.get()).receiveResult(wallet[0], Activity.RESULT_OK, null);
        waitForResult();
        assertEquals(cporderid + " 0", results.get(0));
        assertEquals("delivered", PayEndpoints.order(cporderid).state);
    }

    @Test
    public void huaweiPurchaseReachesTheGameAndTheServerDeliversIt() throws Exception {
        PayEndpoints.offerChannel("Huawei", "Huawei Pay", 3, 0);
        PayEndpoints.setDefaultPayType(3);
        IapClient.setWillPay("gems_a", "HW.0001");
        String cporderid = showPayView(null);
        Robolectric.buildActivity(HuaweiPayActivity.class, nextActivity(HuaweiPayActivity.class)).setup();
        waitForResult();
        // the Huawei flow reports 0 for paid
        assertEquals(cporderid + " 0", results.get(0));
        assertEquals("HW.0001", PayEndpoints.order(cporderid).storeOrderId);
    }

    @Test
    public void webPaymentIsCheckedWhenTheGameComesBackFromTheBrowser() throws Exception {
        PayEndpoints.offerChannel("Card", "https://mpay.acmehost.example/payapi/web/pay", 2, 2);
        String cporderid = showPayView(null);
        // no default channel: the player picks one in the list
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog list = ShadowDialog.getLatestDialog();
                return list != null && list.findViewById(R.id.witchsplay_select_pay_btn) != null;
            }
        });
        Button card = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.witchsplay_select_pay_btn);
        assertEquals("Card", card.getText().toString());
        card.performClick();
        ActivityController<GamiPayviewActivity> payView =
                Robolectric.buildActivity(GamiPayviewActivity.class, nextActivity(GamiPayviewActivity.class)).setup();
        assertTrue(PayEndpoints.payOnWeb(cporderid));
        payView.pause().resume();
        runCheckService();
        waitForResult();
        assertEquals(cporderid + " 3", results.get(0));
        assertEquals("delivered", PayEndpoints.order(cporderid).state);
    }

    @Test
    public void aCheckForAnOrderTheServerNeverIssuedIsRefused() throws Exception {
        // the listener a game's earlier show_pay_view left registered
        SdkCallbackManager.setOrderListener(listener);
        CheckPayResultService.startCheckPayService(game, "unknown-1", "uid", "s1", "server 1", "hero", 10, 499, true,
                "", "gems", "", "token", null, null, null);
        runCheckService();
        waitForResult();
        assertEquals("unknown-1 5", results.get(results.size() - 1));
        assertEquals(null, PayEndpoints.order("unknown-1"));
    }

    @Test
    public void aBlankRoleNameFailsTheOrderUnderItsOwnId() throws Exception {
        GamiPayInfo info = payInfo("order-blank");
        info.setRolename(" ");
        invoke(CommandManager.COMMAND_SHOW_PAY_VIEW, info, listener);
        assertEquals("order-blank 5", results.get(0));
        assertEquals(null, PayEndpoints.order("order-blank"));
    }

    private GamiPayInfo payInfo(String cporderid) {
        GamiPayInfo info = new GamiPayInfo();
        info.setCporderid(cporderid);
        info.setServerid("s1");
        info.setServername("server 1");
        info.setRolename("hero");
        info.setRolelevel(10);
        info.setPrice(499);
        info.setPriceFixed(true);
        info.setExt("ext-" + cporderid);
        info.setProductName("gems");
        return info;
    }

    /** Shows the pay view for a new order and returns the order's id. */
    private String showPayView(String skuId) throws Exception {
        String cporderid = "order-" + (++orders);
        if (skuId == null) {
            invoke(CommandManager.COMMAND_SHOW_PAY_VIEW, payInfo(cporderid), listener);
        } else {
            invoke(CommandManager.COMMAND_SHOW_PAY_VIEW_WITH_SKUID, payInfo(cporderid), skuId, listener);
        }
        return cporderid;
    }

    /** The game's login on the SDK's login screen, as after a restart. */
    private void logInOnTheScreen() throws Exception {
        invoke(CommandManager.COMMAND_LOG_OUT_CURRENT_ACCOUNT);
        invoke(CommandManager.COMMAND_SHOW_LOGIN_VIEW, (Object) null);
        final Dialog[] login = {null};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog shown : ShadowDialog.getShownDialogs()) {
                    if (shown.isShowing() && shown.findViewById(R.id.witchsplay_login_btn) != null) {
                        login[0] = shown;
                    }
                }
                return login[0] != null;
            }
        });
        ((EditText) login[0].findViewById(R.id.witchsplay_login_account_edit)).setText(payer);
        ((EditText) login[0].findViewById(R.id.witchsplay_login_password_edit)).setText("secret");
        login[0].findViewById(R.id.witchsplay_login_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SdkCallbackManager.isLoggedIn();
            }
        });
    }

    /** The pay service runs the SDK's requests, and the game dies after paying: the purchase check never runs. */
    private void dieBeforeTheCheck() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent intent;
                while ((intent = shadowOf(game.getApplication()).getNextStartedService()) != null) {
                    if (intent.getSerializableExtra("RequestType") == GooglePayService.GooglePayRequestType.CHECK_AND_DELIVERY) {
                        return true;
                    } else if (GooglePayService.class.getName().equals(intent.getComponent().getClassName())) {
                        Robolectric.buildIntentService(GooglePayService.class, intent).create().handleIntent();
                    }
                }
                return false;
            }
        });
    }

    /** The store's pay screen, then the order registration and the purchase check it asks the pay service for. */
    private void payInStore() throws Exception {
        Robolectric.buildActivity(GooglePayActivity.class, nextActivity(GooglePayActivity.class)).setup();
        runService(GooglePayService.class);
        shadowOf(Looper.getMainLooper()).idle();
        if (results.isEmpty()) {
            runService(GooglePayService.class);
        }
    }

    private void runCheckService() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        runService(CheckPayResultService.class);
    }

    /**
     * Runs, in order, every start of this service so far, waiting for one if there is none yet (other services
     * the SDK started are not the test's).
     */
    private <T extends android.app.IntentService> void runService(final Class<T> service) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                int ran = 0;
                Intent intent;
                while ((intent = shadowOf(game.getApplication()).getNextStartedService()) != null) {
                    if (service.getName().equals(intent.getComponent().getClassName())) {
                        Robolectric.buildIntentService(service, intent).create().handleIntent();
                        ran++;
                    }
                }
                return ran > 0;
            }
        });
    }

    private Intent nextActivity(final Class<?> activity) throws Exception {
        final Intent[] found = {null};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
                if (intent != null && intent.getComponent() != null
                        && activity.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private void waitForResult() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !results.isEmpty();
            }
        });
    }

    private void invoke(String key, Object... params) {
        CommandManager.getInstance().invoke(key, InvokeParam.Create().setContext(game).setParams(params));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
