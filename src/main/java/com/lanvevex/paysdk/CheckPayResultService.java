/*
 * Asks the pay server for the outcome of one order and routes that outcome either to the game's
 * order callback or to the wallet purchase flow. startCheckPayService waits DELAY_TIME
 * milliseconds, then packs the order fields into an Intent bundle and starts the service.
 * onHandleIntent runs on the IntentService worker thread, reads the fields back, builds a signed
 * query and makes a blocking HTTP request. It then posts the reply to the main thread, where
 * PaySdkConfig.getExnet() picks one of two reply layouts and code maps. Results go to
 * SdkCallbackManager or to GooglePayManager's consume and failure calls.
 */
package com.lanvevex.paysdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.PackageUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.stone.endpoints.UrlConfig;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.component.ActivityClassResolver;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.func.PayFlow;
import com.syvolor.paysdk.view.DialogAskToBindAccount;
import com.syvolor.paysdk.wallet.GooglePayManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 *  check pay result from server
 */
public class CheckPayResultService extends IntentService {

    /**
     * Used as the prefix of the log lines that record the wallet result code.
     */
    private static String tag = "CheckPayResultService";
    /**
     * Delay in milliseconds before startCheckPayService starts the service. With 2000, the service
     * starts about two seconds after the call.
     */
    private final static int DELAY_TIME = 2000;
    private static Context context;

    /**
     * The system creates the service through this no-argument constructor; the name is handed to
     * IntentService for its worker thread.
     */
    public CheckPayResultService() {
        super("CheckPayResultService");
    }

    /**
     * Runs on the IntentService worker thread, so the blocking execute() below is allowed here;
     * several queued starts are handled one after another. Parsing and all result callbacks are
     * moved to the main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.d("AppsflyerService.onHandleIntent 1");

        // Request headers come from the shared HeaderManager.instance, not from the Intent.
        List<Header> headers = HeaderManager.instance.getHeaders();
        final List<NameValuePair> query = new ArrayList<NameValuePair>();
        final FingerInfo finger = FingerInfo.getFinger(this);
        final String pkg = getPackageName();
        // The installed versionCode is turned into a string by concatenating it with "", so the
        // query and the signature both get the same text.
        final String vc = "" + PackageUtil2.getInstalledPackageInfo(this, pkg).versionCode;

        query.add(new BasicNameValuePair("push_uid", finger.getUid(this)));
        query.add(new BasicNameValuePair("gamePkg", pkg));
        query.add(new BasicNameValuePair("gameVc", vc));

        // Each key matches the one startCheckPayService writes. A missing int extra reads as 0 and
        // a missing boolean as false. Missing strings stay null and are still added to the query
        // as null values.
        String cporderid = intent.getStringExtra("cporderid");
        String serveruid = intent.getStringExtra("uid");
        String serverid = intent.getStringExtra("serverid");
        String servername = intent.getStringExtra("servername");
        String rolename = intent.getStringExtra("rolename");
        int rolelevel = intent.getIntExtra("rolelevel", 0);
        int price = intent.getIntExtra("price", 0);
        boolean priceFixed = intent.getBooleanExtra("priceFixed", false);
        String ext = intent.getStringExtra("ext");
        String productName = intent.getStringExtra("productName");
        String itemid = intent.getStringExtra("itemid");
        String token = intent.getStringExtra("token");
        // A non-null goodId marks a wallet order; it decides the extra query fields, the signature
        // input and which callback receives the result.
        String goodId = intent.getStringExtra("gw_order_id");
        String goodToken = intent.getStringExtra("gw_result_token");
        String skuId = intent.getStringExtra("skuid");

        query.add(new BasicNameValuePair("cpid", PaySdkConfig.getInstance(this).getCpidForLog()));
        query.add(new BasicNameValuePair("gameid", PaySdkConfig.getInstance(this).getGameIdForLog()));
        query.add(new BasicNameValuePair("channel", PaySdkConfig.getInstance(this).getChannel(this)));
        query.add(new BasicNameValuePair("cporderid", cporderid));
        query.add(new BasicNameValuePair("uid", serveruid));
        query.add(new BasicNameValuePair("serverid", serverid));
        query.add(new BasicNameValuePair("servername", servername));
        query.add(new BasicNameValuePair("rolename", rolename));
        query.add(new BasicNameValuePair("rolelevel", String.valueOf(rolelevel)));
        query.add(new BasicNameValuePair("price", String.valueOf(price)));
        query.add(new BasicNameValuePair("priceFixed", String.valueOf(priceFixed)));
        query.add(new BasicNameValuePair("ext", ext));
        query.add(new BasicNameValuePair("productName", productName));
        query.add(new BasicNameValuePair("itemid", itemid));
        query.add(new BasicNameValuePair("token", token));

        LogUtil.d("AppsflyerService.onHandleIntent 2");
        // Wallet orders add four fields; gw_product_id is always sent empty and iswallet always
        // "false".
        if (goodId != null) {
            LogUtil.d("AppsflyerService.onHandleIntent 21");
            query.add(new BasicNameValuePair("gw_product_id", ""));
            query.add(new BasicNameValuePair("gw_order_id", goodId));
            query.add(new BasicNameValuePair("gw_purchase_token", goodToken));
            query.add(new BasicNameValuePair("iswallet", "false"));
        }

        LogUtil.d("AppsflyerService.onHandleIntent 3");
        query.add(new BasicNameValuePair("json", "true"));

        // The order of these arguments is the signing order used by PayFlow.md5Key. The exnet
        // flag, an empty string in gw_product_id's place and the trailing "true" are signed, but
        // token and skuId are not. Changing a query value without changing the matching argument
        // here makes psw describe different data.
        String psw = PayFlow.md5Key(finger.getUid(this), pkg,
                vc, PaySdkConfig.getInstance(this).getCpidForLog(),
                PaySdkConfig.getInstance(this).getGameIdForLog(),
                PaySdkConfig.getInstance(this).getChannel(this),
                cporderid, serveruid, serverid, servername,
                rolename, String.valueOf(rolelevel), String.valueOf(price),
                String.valueOf(priceFixed), ext, productName,
                itemid, PaySdkConfig.getInstance(this).getExnet().toString(), "", goodId, goodToken, "true");
        query.add(new BasicNameValuePair("psw", psw));
        LogUtil.d("AppsflyerService.onHandleIntent 4");
        try {
            LogUtil.d("AppsflyerService.onHandleIntent 41");
            // setRetry(false) and setCache(false) make one uncached request. execute() blocks and
            // returns the body text; any exception it throws goes to the outer catch, which calls
            // GooglePayManager.reportPurchaseFailure.
            String result = HttpRequestBuilder.newRequest(this, UrlConfig.checkPayResultUrl(),
                    query, headers).setRetry(false).setCache(false).execute();
            LogUtil.i("checkPayResultResult, " + result);
            // Copied into a final local so the anonymous Runnable can capture it.
            final String response = result;
            // The worker thread returns right after posting, so the IntentService can stop before
            // this Runnable runs; everything it needs is captured from finals.
            ThreadUtil2.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (PaySdkConfig.getInstance(CheckPayResultService.this).getExnet()) {
                            // Starts as 5 with "unknown error", so a reply that fails to parse
                            // still reaches the callback below with these values.
                            int code = 5;
                            String msg = "unknown error";
                            try {
                                JSONObject obj = new JSONObject(response);
                                if (obj.has("state")) {
                                    JSONObject objState = obj.getJSONObject("state");
                                    if (objState.has("code")) {
                                        // equals compares the JSON value with boxed Integer
                                        // constants. Server code 0 maps to 3 "paid success" and
                                        // 1000 maps to 4 "paid failed". A wallet order with 1007
                                        // returns with no callback, and any other code stays 5.
                                        if (objState.get("code").equals(0)) {
                                            code = 3;
                                            msg = "paid success";
                                        } else {
                                            if (objState.get("code").equals(1000)) {
                                                code = 4;
                                                msg = "paid failed";
                                            } else if (objState.get("code").equals(1007) && goodId != null) {
                                                // 钱包订单返回此状态时不做处理
                                                return;
                                            } else {
                                                code = 5;
                                                msg = "unknown error";
                                            }
                                        }
                                    } else {
                                        code = 5;
                                        msg = "unknown error";
                                        LogUtil.i("CheckPayResultService: return code not found");
                                    }
                                } else {
                                    code = 5;
                                    msg = "unknown error";
                                }
                                // 仅在支付成功时读取服务器返回的价格
                                if (code == 3) {
                                    // Only purchase tracking and the warndata cache depend on
                                    // data. A missing data object or price field just logs, and
                                    // the callback below still fires with code 3.
                                    if (obj.has("data")) {
                                        JSONObject dataObejct = obj.getJSONObject("data");
                                        String priceFromServer;
                                        if (dataObejct.has("price")) {
                                            priceFromServer = dataObejct.getString("price");
                                            try {
                                                LogUtil.i("AppsFlyerLib, order_completed BEFORE, price=" + priceFromServer);
                                                String moneyType;
                                                // A blank skuId reports the server price in the
                                                // configured money type; otherwise the purchase is
                                                // logged by sku and the server price goes unused.
                                                // For example, UCNT with "499" logs 4.99 USD, TWD
                                                // "150" logs 150 TWD, and any other type is logged
                                                // as CNY.
                                                if (StringUtil.isBlank(skuId)) {
                                                    moneyType = SyvolorConfig.getMoneyType(CheckPayResultService.this);
                                                    if (moneyType.equals("UCNT")) {
                                                        // UCNT价格单位为美分，转换为美元
                                                        double fbPirce = Double.parseDouble(priceFromServer) / 100;
                                                        Log.e("djtest", "set to fb-price:" + fbPirce + "-USD");
                                                        TrackingHelper.logPurchaseToFacebook(CheckPayResultService.this, fbPirce, "USD");
                                                    } else if (moneyType.equals("TWD")) {
                                                        double fbPirce = Double.parseDouble(priceFromServer);
                                                        TrackingHelper.logPurchaseToFacebook(CheckPayResultService.this, fbPirce, "TWD");
                                                    } else {
                                                        double fbPirce = Double.parseDouble(priceFromServer);
                                                        TrackingHelper.logPurchaseToFacebook(CheckPayResultService.this, fbPirce, "CNY");
                                                    }
                                                } else {
                                                    TrackingHelper.logPurchaseBySku(CheckPayResultService.this, skuId);
                                                }
                                                LogUtil.i("AppsFlyerLib, order_completed AFTER, price=" + price);
                                                // 全局缓存服务器返回的Warndata
                                                try {
                                                    // getJSONObject throws when warndata is absent or is
                                                    // not an object, so that case reaches the catch,
                                                    // which stores null under KEY_CONSUME.
                                                    JSONObject warndataObject = dataObejct.getJSONObject("warndata");
                                                    if (warndataObject == null) {
                                                        DialogAskToBindAccount.setWarndata(null, DialogAskToBindAccount.KEY_CONSUME, CheckPayResultService.this);
                                                    } else {
                                                        DialogAskToBindAccount.setWarndata(warndataObject, DialogAskToBindAccount.KEY_CONSUME, CheckPayResultService.this);
                                                    }
                                                } catch (Exception e) {
                                                    DialogAskToBindAccount.setWarndata(null, DialogAskToBindAccount.KEY_CONSUME, CheckPayResultService.this);
                                                    LogUtil.e("asy-get-warn-e:" + e.toString());
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        } else {
                                            LogUtil.i("server return no price");
                                        }
                                    } else {
                                        LogUtil.i("server return no data");
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // Only orders without a wallet id get the order callback. Wallet
                            // orders are consumed only on code 3, with the price taken from the
                            // Intent, and are reported failed on any other code.
                            if (goodId == null) {
                                SdkCallbackManager.notifyOrderResult(cporderid, code, msg);
                            } else {
                                LogUtil.d(tag + ", check result: " + code);
                                if (3 == code) {
                                    GooglePayManager.consumeItem(cporderid, price, ext, code, msg);
                                } else {
                                    GooglePayManager.reportPurchaseFailure();
                                }
                            }
                        } else {
                            // This branch takes cporderid, price and ext from the reply's data,
                            // and these locals shadow the outer ones of the same names. If a field
                            // is missing, its default of null, -1 or "" is kept.
                            String cporderid = null;
                            String ext = "";
                            String msg = "";
                            int code = -1;
                            int price = -1;
                            String resultMsg = "unknown error";
                            // Each path through the mapping below overwrites resultCode or
                            // returns, so this starting value is never passed on.
                            int resultCode = 5;
                            try {
                                JSONObject obj = new JSONObject(response);
                                if (obj.has("state")) {
                                    JSONObject objState = obj.getJSONObject("state");
                                    if (objState.has("code")) {
                                        // If state has a code but no msg, getString throws after
                                        // code is set. The catch then leaves that code in place
                                        // with msg still "", and the mapping uses it.
                                        code = objState.getInt("code");
                                        msg = objState.getString("msg");
                                        System.out.println("code=" + code + ",msg=" + msg);
                                    } else {
                                        code = -1;
                                    }
                                } else {
                                    code = -1;
                                }
                                if (obj.has("data")) {
                                    JSONObject objData = obj.getJSONObject("data");
                                    if (objData.has("cporderid")) {
                                        cporderid = objData.getString("cporderid");
                                    }
                                    if (objData.has("price")) {
                                        price = objData.getInt("price");
                                    }
                                    if (objData.has("ext")) {
                                        ext = objData.getString("ext");
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // Fields read before the failing call keep their values; only ext
                                // is reset.
                                ext = "";
                            }

                            // Maps 0 to 6, 1000 to 7 with msg appended, 1006 to 11, and anything
                            // else (including -1 for a missing state) to 8. For example, code 1000
                            // with msg "-3" returns without any callback for a wallet order, but
                            // maps to 7 otherwise.
                            if (code == 0) {
                                resultCode = 6;
                                resultMsg = "paid success";
                            } else if (code == 1000) {
                                if (!msg.equals("-3") || goodId == null) {
                                    resultCode = 7;
                                    resultMsg = "paid failed, reason:" + msg;
                                } else {
                                    // 钱包订单返回此状态时不做处理
                                    return;
                                }
                            } else if (code == 1006) {
                                resultCode = 11;
                                resultMsg = "already deliveried before, no need to delivery again, reason:" + msg;
                            } else {
                                resultCode = 8;
                            }

                            // In this branch only wallet orders are acted on. Codes 6 and 11 both
                            // consume the item with the server's cporderid, price and ext; all
                            // other codes report failure. Non-wallet orders get no callback here.
                            if (goodId != null) {
                                LogUtil.d(tag + ", check result: " + resultCode);
                                if (6 == resultCode || 11 == resultCode) {
                                    GooglePayManager.consumeItem(cporderid, price, ext, resultCode, resultMsg);
                                } else {
                                    GooglePayManager.reportPurchaseFailure();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception in the Runnable is printed and swallowed, so no callback
                        // fires for it.
                        ex.printStackTrace();
                    }
                }

            });

            LogUtil.d("AppsflyerService.onHandleIntent 42");
        } catch (Exception ex) {
            ex.printStackTrace();
            // 检查服务器请求失败处理
            GooglePayManager.reportPurchaseFailure();
        }
        LogUtil.d("AppsflyerService.onHandleIntent 5");
    }

    /**
     * The Intent is built and the service started only when the delayed Runnable runs, which is
     * why every argument is final. The service class goes through
     * ActivityClassResolver.resolveClass rather than being used directly.
     */
    public static void startCheckPayService(final Context context, final String cporderid,
                                            final String uid, final String serverid, final String servername, final String rolename,
                                            final int rolelevel, final int price, final boolean priceFixed, final String ext,
                                            final String productName, final String itemid, final String token,
                                            final String gwOrderId, final String gwResultToken, final String skuid) {
        // 延迟启动服务检查支付结果
        CheckPayResultService.context = context;
        ThreadUtil2.postOnCurrentLooperDelayed(new Runnable() {

            @Override
            public void run() {
                Intent i = new Intent(context, ActivityClassResolver.getInstance().resolveClass(context, CheckPayResultService.class));
                Bundle bundle = new Bundle();
                bundle.putString("cporderid", cporderid);
                bundle.putString("uid", uid);
                bundle.putString("serverid", serverid);
                bundle.putString("servername", servername);
                bundle.putString("rolename", rolename);
                bundle.putInt("rolelevel", rolelevel);
                bundle.putInt("price", price);
                bundle.putBoolean("priceFixed", priceFixed);
                bundle.putString("ext", ext);
                bundle.putString("productName", productName);
                bundle.putString("itemid", itemid);
                bundle.putString("token", token);
                // A null gwOrderId is stored as null and read back as null by onHandleIntent,
                // which then treats the order as a non-wallet order.
                bundle.putString("gw_order_id", gwOrderId);
                bundle.putString("gw_result_token", gwResultToken);
                bundle.putString("skuid", skuid);
                i.putExtras(bundle);
                context.startService(i);
            }
        }, DELAY_TIME);
    }
}
