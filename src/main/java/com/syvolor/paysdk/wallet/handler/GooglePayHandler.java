/*
 * Sends Google wallet orders and purchase checks to the pay center and reports the outcomes
 * through the PayListener held by PayHandler. startPay builds a parameter list signed with psw
 * from the pay info and posts it to the gwallet URL on the calling thread. It then parses the
 * reply on the main thread into onError or onPayResult. checkAndDeliver posts the Google order id
 * and receipt to the check URL and hands the reply to the shared handleCheckResult, which issues
 * onConsumeResult. checkLostGooglePurchases needs no instance: it asks the billing helper for
 * owned in-app purchases and passes them to the lost-purchase listener.
 */
package com.syvolor.paysdk.wallet.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.PackageUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.lanvevex.paysdk.wallet.GooglePayInfo;
import com.stone.endpoints.UrlConfig;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.func.PayFlow;
import com.syvolor.paysdk.wallet.LostPurchaseRecovery;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class GooglePayHandler extends PayHandler<GooglePayInfo> {
    public GooglePayHandler(GooglePayInfo payInfo, PayListener listener) {
	super(payInfo, listener);
    }

    @Override
    public final void startPay(final Context context) {

	// Headers are read from the shared HeaderManager at call time and passed unchanged to the
	// request.
	List<Header> header = HeaderManager.instance.getHeaders();
	String productId = payInfo.getSku();

	// Each local takes its value from the getter shown, and that value is what is sent under the
	// local's own key below, so the "uid" parameter carries getSkuId() and "productName" carries
	// getServerName4().
	String orderId = payInfo.getGooglePayOrderId2();
	String uid = payInfo.getSkuId();
	String serverId = payInfo.getProductName();
	String serverName = payInfo.getRoleName();
	String roleName = payInfo.getItemId();
	String token = payInfo.getGooglePayToken2();
	String roleId = payInfo.getServerName4();
	String cpOrderId = payInfo.getCpOrderId2();
	int price = payInfo.getPrice2();
	int roleLevel = payInfo.getRoleLevel();

	boolean priceFixed = payInfo.isPriceFixed();
	FingerInfo fingerInfo = FingerInfo.getFinger(context);
	String gamePkg = context.getPackageName();
	String gameVc = ""
		+ PackageUtil2.getInstalledPackageInfo(context, gamePkg).versionCode;
	// walletPn stays null unless getPayItemType2() is non-empty; it is passed to md5Key either way
	// and sent as walletpn only when present.
	String walletPn = null;
	if (!TextUtils.isEmpty(payInfo.getPayItemType2())) {
	    walletPn = payInfo.getPayItemType2();
	}
	// psw is computed by PayFlow.md5Key from the device uid, package, version code, the three
	// PaySdkConfig values and every order field sent below, with roleLevel, price and priceFixed
	// turned into strings, then exnet and a possibly null walletPn last.
	String psw = PayFlow.md5Key(fingerInfo.getUid(context), gamePkg, gameVc,
		PaySdkConfig.getInstance(context).getCpidForLog(),
		PaySdkConfig.getInstance(context).getGameIdForLog(),
		PaySdkConfig.getInstance(context).getChannel(context), orderId,
		uid, serverId, serverName, roleName, String.valueOf(roleLevel),
		String.valueOf(price), String.valueOf(priceFixed), token,
		roleId, cpOrderId,
		PaySdkConfig.getInstance(context).getExnet().toString(), walletPn);

	// buildBaseParams supplies the common keys, with productId under "token" and psw; the
	// order-specific keys are appended after them.
	List<NameValuePair> paramList = buildBaseParams(context, fingerInfo,
		gamePkg, gameVc, productId, psw);

	paramList.add(new BasicNameValuePair("cporderid", orderId));
	paramList.add(new BasicNameValuePair("uid", uid));
	paramList.add(new BasicNameValuePair("serverid", serverId));
	paramList.add(new BasicNameValuePair("servername", serverName));
	paramList.add(new BasicNameValuePair("rolename", roleName));
	paramList.add(new BasicNameValuePair("rolelevel", String
		.valueOf(roleLevel)));
	paramList.add(new BasicNameValuePair("price", String.valueOf(price)));
	paramList.add(new BasicNameValuePair("priceFixed", String.valueOf(priceFixed)));

	paramList.add(new BasicNameValuePair("ext", token));
	paramList.add(new BasicNameValuePair("productName", roleId));
	
	paramList.add(new BasicNameValuePair("itemid", cpOrderId));
	// iswallet is "true" when getPayItemType2() is not blank, and it is sent even when walletpn is
	// left out.
	paramList.add(new BasicNameValuePair("iswallet", String
			.valueOf(!StringUtil.isBlank(payInfo.getPayItemType2()))));
		if (!TextUtils.isEmpty(walletPn)) {
		    paramList.add(new BasicNameValuePair("walletpn", walletPn));
		}

	// execute() returns the response string directly, so the network call blocks whichever thread
	// called startPay, and a failed request is not retried.
	final String response = HttpRequestBuilder
		.create(context, UrlConfig.gwalletUrl(), paramList, header)
		.setShowLoading(false).setRetryOnFail(false).execute();

	ThreadUtil2.runOnMainThread(new Runnable() {
	    @Override
	    public void run() {
		try {
		    // code starts at -1 so that a state object without a code counts as an error:
		    // {"state":{}} gives "[error=2007,code=-1]". Only code 0 is a success; a reply without
		    // state gives 2003 and an unparsable reply gives 2002.
		    int code = -1;
		    JSONObject joResult = new JSONObject(response);
		    if (joResult.has("state")) {
			JSONObject joState = joResult.getJSONObject("state");
			if (joState.has("code")) {
			    code = joState.getInt("code");
			}
			if (code != 0) {
			    listener.onError(payInfo, "[error=2007,code=" + code + "]");
			} else {
			    listener.onPayResult(true, payInfo, null);
			}
		    } else {
			listener.onError(payInfo, "[error=2003]");
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		    listener.onError(payInfo, "[error=2002]");
		}
	    }
	});

    }

    @Override
    public final void checkAndDeliver(final Context context) {
	String productId = payInfo.getSku();
	String order_id = payInfo.getGooglePayOrderId2();
	final String gw_order_id = payInfo.getOrderToken();
	final String gw_result_token = payInfo.getReceiptData();
	// uid here is the current account's game uid, not a value from the pay info as in startPay.
	String uid = SyvolorAccountManager.getInstance(context)
		.getCurrentAccount().getGameUid();

	List<Header> header = HeaderManager.instance.getHeaders();

	FingerInfo fingerInfo = FingerInfo.getFinger(context);
	String gamePkg = context.getPackageName();
	String gameVc = ""
		+ PackageUtil2.getInstalledPackageInfo(context, gamePkg).versionCode;
	String gw_product_id = payInfo.getPayItemType2();
	// This psw covers the order id, the account uid, getExt2(), the Google order id,
	// getPayItemType2() and the receipt, and ends with the literal "true" that matches the
	// json=true parameter.
	String psw = PayFlow.md5Key(fingerInfo.getUid(context), gamePkg, gameVc,
		PaySdkConfig.getInstance(context).getCpidForLog(),
		PaySdkConfig.getInstance(context).getGameIdForLog(),
		PaySdkConfig.getInstance(context).getChannel(context), order_id,
		uid, payInfo.getExt2(), gw_order_id, gw_product_id,
		gw_result_token, "true");

	List<NameValuePair> paramList = buildBaseParams(context, fingerInfo,
		gamePkg, gameVc, productId, psw);

	// The Google fields are sent only when an order token exists; handleCheckResult later reports
	// failure for a null gw_order_id whatever the server answers.
	if (gw_order_id != null) {
	    if (!TextUtils.isEmpty(gw_product_id)) {
		paramList.add(new BasicNameValuePair("walletpn", gw_product_id));
	    }
	    // The request key gw_product_id carries getExt2(), while the local gw_product_id
	    // (getPayItemType2()) goes out as walletpn.
	    paramList.add(new BasicNameValuePair("gw_product_id", payInfo
		    .getExt2()));
	    paramList.add(new BasicNameValuePair("gw_order_id", gw_order_id));
	    paramList.add(new BasicNameValuePair("gw_result_token",
		    gw_result_token));
	}
	paramList.add(new BasicNameValuePair("json", "true"));
	paramList.add(new BasicNameValuePair("uid", uid));
	paramList.add(new BasicNameValuePair("cporderid", order_id));
	paramList.add(new BasicNameValuePair("iswallet", String
		.valueOf(!StringUtil.isBlank(payInfo.getPayItemType2()))));

	try {
	    LogUtil.d("AppsflyerService.onHandleIntent 41");

	    // If the request throws, the outer catch reports "failed with connect to pay center" and
	    // nothing is posted to the main thread.
	    final String response = HttpRequestBuilder
		    .create(context, UrlConfig.checkGooglePayResultUrl(), paramList,
			    header).setShowLoading(false).setRetryOnFail(false).execute();
	    LogUtil.i("checkPayResultResult, " + response);
	    ThreadUtil2.runOnMainThread(new Runnable() {
			
		@Override
		public void run() {
                    try {
    			// The reply is parsed only when getExnet() is true. 5 is the starting code, so a
    			// server code other than 0, 1000 or 1007 ends as "Error statusCode 5".
    			if (PaySdkConfig.getInstance(context).getExnet()) {
    				handleCheckResult(5, response, context, gw_order_id, payInfo);
    			}
    
        	   } catch (Exception ex) {
                        ex.printStackTrace();
                        listener.onConsumeResult(false, payInfo, "unknown error");
        	   }  
                }
        });
	} catch (Exception ex) {
	    if (listener != null)
		listener.onConsumeResult(false, payInfo, "failed with connect to pay center");
	}
    }

    /**
     * Returns before the helper callbacks finish, and every Throwable is swallowed, so a failed
     * setup or query ends the check without any report.
     */
    public static void checkLostGooglePurchases(final Context context) {
	if (context == null)
	    return;
	try {
	    IabHelper helper = null;
	    helper = new IabHelper(context, SyvolorConfig.getGwPublickey(context));
	    final IabHelper finalHelper = helper;
	    helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		// Called when IAB setup is finished
		@Override
		public void onIabSetupFinished(IabResult result) {
		    // A failed or null setup result stops here, and no inventory query is made.
		    if (result == null || !result.isSuccess()) {
			return;
		    }
		    try {
			finalHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
			    @Override
			    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				// The tracking call has its own try, so a failure there, including one from a null
				// result, does not skip the inventory handling below.
				try {
				    TrackingHelper.logMarkWithValue(context,"pylt","GA-onCheckLostHistroy-"+result.isSuccess(),"");
				} catch (Exception e) {
				}
				if (result != null && result.isSuccess() && inv != null) {
				    List<String> skus = inv.getAllOwnedSkus();
				    if (skus != null && skus.size() > 0) {
					List<Purchase> purchases = new ArrayList<Purchase>();
					// Only purchases of type "inapp" are kept. If every owned SKU has another
					// type, the listener still receives an empty list, because the handle call
					// depends only on skus being non-empty.
					for (String sku : skus) {
					    if (inv.hasPurchase(sku)
						    && inv.getPurchase(sku).getItemType().equals("inapp")) {
						purchases.add(inv.getPurchase(sku));
					    }
					}
					LostPurchaseRecovery.getInstance().getListener().handle(context, purchases);
				    }

				}
			    }
			});
		    }catch(Throwable e1){}
		}
	    });
	} catch (Throwable e) {
	}
    }
}
