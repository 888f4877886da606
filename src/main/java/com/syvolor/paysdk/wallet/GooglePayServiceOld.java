/*
 * Handles one wallet order request off the main thread. It reads the order fields from the Intent,
 * signs them together with device and game details, and posts them to the wallet endpoint, then
 * passes the JSON reply to the main thread. There the reply is checked step by step, and each
 * failed check goes to alertCreateOrderError with its own error tag, from 2001 for a failed
 * request to 2007 for a non-zero state code. A reply that passes every check either launches the
 * purchase or starts a payment status check service.
 */
package com.syvolor.paysdk.wallet;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.PackageUtil2;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.CheckPayResultService;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.lanvevex.paysdk.wallet.GooglePayActivityOld;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.data.PayOrder;
import com.syvolor.paysdk.func.ActivityHolder;
import com.syvolor.paysdk.func.PayFlow;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GooglePayServiceOld extends IntentService {
	
	/**
	 * When this holds an Activity, the delayed error handler finishes that Activity.
	 */
	private static Context serviceContext;

	private static String logTag = "GooglePayService";
	
	public GooglePayServiceOld() {
		super("GooglePayService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService calls this on its worker thread, which is why the blocking HTTP call below
		// is allowed here; Intents are handled one at a time.
		LogUtil.d(logTag + ".onHandleIntent 1");
		// 取出消息头
		final List<Header> headerList = HeaderManager.instance.getHeaders();

		// 提交参数
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		
		// 上传finger信息
		FingerInfo fingerinfo=FingerInfo.getFinger(this);
		String gamePkg=this.getPackageName();
		PackageInfo gameInfo = PackageUtil2.getInstalledPackageInfo(this, gamePkg);
		// The version code becomes text by string concatenation, so 12 becomes "12".
		String gameVc=gameInfo.versionCode+"";
		nvps.add(new BasicNameValuePair("push_uid", fingerinfo.getUid(this)));
		nvps.add(new BasicNameValuePair("gamePkg", gamePkg));
		nvps.add(new BasicNameValuePair("gameVc", gameVc));

		// 参数
		final String cpOrderId = intent.getStringExtra("cporderid");
		final String uid = intent.getStringExtra("uid");
		final String serverid = intent.getStringExtra("serverid");
		final String servername = intent.getStringExtra("servername");
		final String rolename = intent.getStringExtra("rolename");
		// A missing int extra defaults to 0 and a missing priceFixed to false. Missing string
		// extras come back as null and are sent as they are.
		final int rolelevel = intent.getIntExtra("rolelevel", 0);
		final int price = intent.getIntExtra("price", 0);
		final boolean priceFixed = intent.getBooleanExtra("priceFixed", false);
		final String ext_temp = intent.getStringExtra("ext");
		final String ext = ext_temp;
		final String productname = intent.getStringExtra("productName");
		final String itemid = intent.getStringExtra("itemid");
		final String wallettoken = intent.getStringExtra("token");

		// The psw digest covers these values in this exact order, and the same values are sent as
		// parameters below, so changing the order or any value changes the digest.
		final String md5Key = PayFlow.md5Key(fingerinfo.getUid(this), gamePkg, gameVc, PaySdkConfig.getInstance(this).getCpidForLog(), 
				PaySdkConfig.getInstance(this).getGameIdForLog(), PaySdkConfig.getInstance(this).getChannel(this), cpOrderId, 
				uid, serverid, servername, rolename, rolelevel + "", price + "", priceFixed + "", ext, productname, itemid, 
				PaySdkConfig.getInstance(this).getExnet().toString());

		nvps.add(new BasicNameValuePair("cpid", PaySdkConfig.getInstance(this).getCpidForLog()));
		nvps.add(new BasicNameValuePair("gameid", PaySdkConfig.getInstance(this).getGameIdForLog()));
		nvps.add(new BasicNameValuePair("channel", PaySdkConfig.getInstance(this).getChannel(this)));
		
		nvps.add(new BasicNameValuePair("cporderid", cpOrderId));
		nvps.add(new BasicNameValuePair("uid", uid));
		nvps.add(new BasicNameValuePair("serverid", serverid));
		nvps.add(new BasicNameValuePair("servername", servername));
		nvps.add(new BasicNameValuePair("rolename", rolename));
		nvps.add(new BasicNameValuePair("rolelevel", String.valueOf(rolelevel)));
		nvps.add(new BasicNameValuePair("price", String.valueOf(price)));
		nvps.add(new BasicNameValuePair("priceFixed", String.valueOf(priceFixed)));
		nvps.add(new BasicNameValuePair("ext", ext));
		nvps.add(new BasicNameValuePair("productName", productname));
		nvps.add(new BasicNameValuePair("itemid", itemid));
		nvps.add(new BasicNameValuePair("token", wallettoken));
		nvps.add(new BasicNameValuePair("exnet", PaySdkConfig.getInstance(this).getExnet().toString()));
		nvps.add(new BasicNameValuePair("psw", md5Key));

		LogUtil.d(logTag + ".onHandleIntent 2");
		try {
			LogUtil.d(logTag + ".onHandleIntent 21");
			// 网络请求
			String url = UrlConfig.gwalletUrl();
			// The request is a single attempt with auth and retry both off. Any exception it
			// throws, including a network failure, ends in error 2001.
			final String googlePayResult = HttpRequestBuilder.newRequest(this, url, nvps, headerList).setNeedAuth(false).setRetry(false).execute();
			
			LogUtil.i("googlePayResult, " + googlePayResult);
			
			// Captured for the Runnable, which runs on the main thread after this method has
			// returned.
			final GooglePayServiceOld object = this;
			
			ThreadUtil2.runOnMainThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						JSONObject jsonObj = new JSONObject(googlePayResult);
						int status_code = -1;
						JSONObject data = null;
						
						// The checks run in this order: a state object must be present (2003),
						// then a data object (2004), then price, cporderid and orderid inside data
						// (2005), then a cporderid equal to the one sent (2006), and finally a
						// zero state code (2007). A missing code leaves status_code at -1, which
						// also ends in 2007, and any JSON parse or type error ends in 2002.
						if (jsonObj.has("state")) {
				            JSONObject state = jsonObj.getJSONObject("state");
				            if (state.has("code")) {
				            	status_code = state.getInt("code");
						        System.out.println("code="+ status_code);
				            }
				            if (jsonObj.has("data")) {
				                data =jsonObj.getJSONObject("data");
						        PayOrder payOrder = new PayOrder();
						        payOrder.setNotifyUrl(uid);
						        payOrder.setSign(serverid);
						        payOrder.setToken(servername);
						        payOrder.setUid(rolename);
						        payOrder.setServerId(rolelevel);
						        payOrder.setPaid(priceFixed);
						        payOrder.setCallbackUrl(ext);
						        payOrder.setPrice(productname);
						        payOrder.setCurrency(itemid);
						        
						        // The server's price is stored as the order status, so a positive
						        // price is what lets the order past the check below.
						        if (data.has("price")) {
						        	int price = data.getInt("price");
						        	payOrder.setStatus(price);
						        }
						        // The returned cporderid goes into the order number and the
						        // server's orderid into the cp order id. Both must be non-blank
						        // for the order to proceed.
						        if (data.has("cporderid")) {
						        	String cporderid = data.getString("cporderid");
						        	payOrder.setOrderNo(cporderid);
						 		}
						        if (data.has("orderid")) {
						        	String orderid = data.getString("orderid");
						        	payOrder.setCpOrderId(orderid);
						 		}
						        
						        if (payOrder.getStatus() > 0  && !StringUtil.isBlank(payOrder.getOrderNo()) 
						        		&& !StringUtil.isBlank(payOrder.getCpOrderId())) {
						        	// 检测 cporderid 是否一致
						        	if (payOrder.getOrderNo().equals(cpOrderId)) {
						        		if (status_code != 0) {
						        			alertCreateOrderError(object, cpOrderId, "[error=2007,code=" + status_code + "]");
						        		} else if (ActivityHolder.checkPaidOrder(payOrder)) {
						        			GooglePayManager.launchPurchase(); 
						        		} else {
						        			// The lookup is keyed by the status value, which here
						        			// holds the server's price. A null result would throw
						        			// inside this Runnable and end in error 2002.
						        			payOrder = ActivityHolder.findOrderById(payOrder.getStatus());
						        			// 查询订单的支付状态
											CheckPayResultService.startCheckPayService(GooglePayServiceOld.this, payOrder.getOrderNo(), payOrder.getNotifyUrl(), payOrder.getSign(), payOrder.getToken(), 
													payOrder.getUid(), payOrder.getServerId(), payOrder.getStatus(), payOrder.isPaid(), payOrder.getCallbackUrl(), payOrder.getPrice(), 
													payOrder.getCurrency(), wallettoken, payOrder.getGoodsId(), payOrder.getChannel(), "");
						        		}						        		
						        	} else {
						        		alertCreateOrderError(object, cpOrderId, "[error=2006]");
						        	}
						        	
								} else {
									alertCreateOrderError(object, cpOrderId, "[error=2005]");
								}
				            } else {
				            	alertCreateOrderError(object, cpOrderId, "[error=2004]");
				            }
				        } else {
				        	alertCreateOrderError(object, cpOrderId, "[error=2003]");
				        }
						
					} catch (Exception e) {
						e.printStackTrace();
						alertCreateOrderError(object, cpOrderId, "[error=2002]");
					}

				}
			});
			
			LogUtil.d(logTag + ".onHandleIntent 3");
		} catch (Exception e) {
			e.printStackTrace();
			// The service itself is passed as the context here, while the main-thread path passes
			// the captured object; both are the same instance.
			alertCreateOrderError(this, cpOrderId, "[error=2001]");
		}
		
	}

	/**
	 * Can be called from any thread. The progress view is shown on the main thread straight away.
	 * After 500 ms the view is hidden and a toast shows the resource text plus errorTip, for
	 * example the resource text followed by " [error=2004]". When exnet is on, the order is also
	 * reported to the SDK callback with result code 5.
	 */
	private static void alertCreateOrderError(final Context context, final String cpOrderId, final String errorTip) {
		LogUtil.d(logTag + ".alertCreateOrderError.1");
		// 显示 进度对话框
		ThreadUtil2.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				GooglePayActivityOld.showProgress();
			}
		});
		LogUtil.d(logTag + ".alertCreateOrderError.2");
		ThreadUtil2.postOnMainThreadDelayed(new Runnable() {
			
			@Override
			public void run() {
				GooglePayActivityOld.hideProgress();
				
				try {
					// An error while finishing the screen is swallowed, so the toast and the
					// callback still run.
					if (serviceContext instanceof Activity) {
						((Activity)serviceContext).finish();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// 显示 创建订单失败的 错误描述
				String tip = ResourceUtil2.getString(context, "witchsplay_create_order_error", "") 
						+ " " + errorTip;
				ToastUtil.showShortAtBottom(tip, context);
				
				if (PaySdkConfig.getInstance(context).getExnet()) {
					SdkCallbackManager.notifyOrderResult(cpOrderId, 5, tip);
				}
				
			}
		}, 500);
		LogUtil.d(logTag + ".alertCreateOrderError.3");
		
	}

}
