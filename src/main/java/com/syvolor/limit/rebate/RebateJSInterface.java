/*
 * JavaScript bridge for the rebate page. createOrder parses the page's JSON order and adds
 * account, server and role data from SyvolorAccountManager. It registers an order listener that
 * reports the price in USD to tracking, then starts CheckPayResultService with all of these
 * values.
 */
package com.syvolor.limit.rebate;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.lanvevex.paysdk.CheckPayResultService;
import com.lanvevex.paysdk.interfaces.OrderCallbackListener;
import com.lanvevex.paysdk.webviews.callback.WebHost;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.webviews.js.Base_Webview_Js_Interface;

import org.json.JSONException;
import org.json.JSONObject;

public class RebateJSInterface extends Base_Webview_Js_Interface
{
	/**
	 * Taken from the constructor; createOrder does nothing while it is null.
	 */
	Context mContext = null;
	/**
	 * All five keys are required: a missing or mistyped key throws JSONException, which is
	 * printed, and no order is started.
	 */
	String KEY_CP_ORDER_ID = "cporderid";
	String KEY_PRICE = "price";
	String KEY_PRICE_FIXED = "priceFixed";
	String KEY_EXT = "ext";
	String KEY_PRODUCT_NAME = "productName";
	
	final String ISO_CODE = "USD";
	
	 public RebateJSInterface(Context context, WebHost webPage)
	    {
	        super(context, webPage);
	        mContext = context;
	    }
	 
	 @JavascriptInterface
	    public void createOrder(String orderInfo) {
		 
		 if (mContext != null)
		 {
		    	try {
		    		JSONObject o = new JSONObject(orderInfo);
		    		String cporderid = o.getString(KEY_CP_ORDER_ID);			 
		    		// Price is in hundredths, so 499 is reported as 4.99 USD in the listener
		    		// below.
		    		final int price = o.getInt(KEY_PRICE);
		    		boolean priceFixed = o.getBoolean(KEY_PRICE_FIXED);
		    		String ext = o.getString(KEY_EXT);
		    		String description = o.getString(KEY_PRODUCT_NAME);
		    		
		    		String gameUid = "";
		    		String sessionToken = "";
		    		AccountInfo currentAccount = SyvolorAccountManager.getInstance(mContext).getCurrentAccount();
		    		if (currentAccount != null)
		    		{
		    			gameUid = currentAccount.getGameUid();
		    			
		    			sessionToken = currentAccount.getSessionToken();
		    		}
		    		
		    		String currentServerID = SyvolorAccountManager.getInstance(mContext).getCurrentServerID(mContext);
		    		String currentServerName = SyvolorAccountManager.getInstance(mContext).getCurrentServerName(mContext);
		    		String currentRoleName = SyvolorAccountManager.getInstance(mContext).getCurrentRoleName(mContext);
		    		String currentRoleLevel = SyvolorAccountManager.getInstance(mContext).getCurrentRoleLevel(mContext);
		    		// A blank or non-numeric stored role level throws NumberFormatException, which
		    		// the JSONException handler does not catch, so it propagates out of
		    		// createOrder.
		    		int roleLevel = Integer.parseInt(currentRoleLevel);
		    		
		    		String zoneid = "";
		    		String accessToken = "";
		    		
		    		 // The listener captures the final price and logs the purchase for every
		    		 // callback, whatever its status.
		    		 SdkCallbackManager.setOrderListener(new OrderCallbackListener() {
	                     
	                     @Override
	                     public void onOrderCallback(String orderId, int status, String msg) {
	                     	double fPrice = (double) price / 100;
	    	                 TrackingHelper.logPurchaseToFacebook(mContext, fPrice, ISO_CODE);
	                     }
	                 });
		    		
		    		 // Zone id and access token are sent empty, and two further arguments as null.
		    		 CheckPayResultService.startCheckPayService(mContext, cporderid, 
	    				     gameUid, currentServerID, currentServerName, currentRoleName, roleLevel, price, priceFixed, ext,
	    				     description, zoneid, sessionToken, null, null, accessToken);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            
		 }
	 }
}
