/*
 * Hands payment off to an external browser and closes once the user comes back. startPayView
 * resets a persisted resume counter to 0 and starts the activity with the order fields as extras;
 * onCreate inflates a loading layout, hides its spinner and copies the extras into fields.
 * onResume uses the counter to tell the first resume, which opens payUrl in a browser, from later
 * ones. A later resume shows the loading view, starts CheckPayResultService when an order listener
 * is registered, and finishes after 2 seconds. The counter lives in PrefsUtil under
 * "Payview"/"resumeCnt", so every instance shares one value.
 */
package com.lanvevex.paysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.component.ActivityClassResolver;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class GamiPayviewActivity extends Activity
{	
	private ViewGroup loadingView;

	public static void startPayView(Context context, String payUrl, String cporderid, 
			String uid, String serverid, String servername, String rolename, int rolelevel, 
			int price, boolean priceFixed, String ext, String productname, String token, String skuId) 
	{
		// Resetting the counter here makes the new activity's first onResume open the browser.
		PrefsUtil.putInt(context, "Payview", "resumeCnt", 0);
		Intent i = new Intent(context, ActivityClassResolver.getInstance().resolve(context, GamiPayviewActivity.class));
		Bundle bundle = new Bundle();

        // These keys must match the reads in onCreate, including the spellings "productName" and
        // "skuid".
        bundle.putString("payUrl", payUrl);
        bundle.putString("cporderid", cporderid);
        bundle.putString("uid", uid);
        bundle.putString("serverid", serverid);
        bundle.putString("servername", servername);
        bundle.putString("rolename", rolename);
        bundle.putInt("rolelevel", rolelevel);
        bundle.putInt("price", price);
        bundle.putBoolean("priceFixed", priceFixed);
        bundle.putString("ext", ext);
        bundle.putString("productName", productname);
        bundle.putString("token", token);
        bundle.putString("skuid", skuId);

        i.putExtras(bundle);
		context.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(ResourceUtils.inflateLayout(this, 
				ResourceUtil2.getResourceId(this,"layout", "witchsplay_payviewloading"), null));

		loadingView = (ViewGroup) findViewById(ResourceUtil2.getResourceId(this, "id", "witchsplay_loading"));
		// INVISIBLE keeps the view's space; it is shown only on a resume after the first.
		loadingView.setVisibility(View.INVISIBLE);
		
		tipsView = (TextView) findViewById(ResourceUtil2.getResourceId(this, "id", "witchsplay_payviewloading_tips"));
		
        // Missing extras become null strings, 0 for ints and false for priceFixed.
        payUrl = getIntent().getStringExtra("payUrl");
        cporderid = getIntent().getStringExtra("cporderid");
        uid = getIntent().getStringExtra("uid");
        serverid = getIntent().getStringExtra("serverid");
        servername = getIntent().getStringExtra("servername");
        rolename = getIntent().getStringExtra("rolename");
        rolelevel = getIntent().getIntExtra("rolelevel", 0);
        price = getIntent().getIntExtra("price", 0);
        priceFixed = getIntent().getBooleanExtra("priceFixed", false);
        ext = getIntent().getStringExtra("ext");
        productname = getIntent().getStringExtra("productName");
        token = getIntent().getStringExtra("token");
        skuId =  getIntent().getStringExtra("skuid");

	}
	private String payUrl;
	private String cporderid;
	private String uid;
	private String serverid;
	private String servername;
	private String rolename;
	private int rolelevel;
	private int price;
	private boolean priceFixed;
	private String ext;
	private String productname;
	private String token;
	private String skuId;
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		TrackingHelper.onActivityPaused(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.e("djtest", "onResume1");
		TrackingHelper.onActivityResumed(this);

		// Trace: startPayView stores 0; the first onResume reads 0, opens the browser and stores
		// 1. When the user returns, onResume reads 1, shows loading, may start the check and
		// schedules finish, then stores 2.
		int resumeCnt = PrefsUtil.getInt(this, "Payview", "resumeCnt", 0);
		LogUtil.i("resumeCnt="+resumeCnt);
		if(resumeCnt == 0){
			openInBrowser(this, payUrl);
		}else{
			
			loadingView.setVisibility(View.VISIBLE);
			
			if(SdkCallbackManager.hasOrderListener()){
				// The check runs only when SdkCallbackManager has an order listener; an empty
				// string and two nulls fill the arguments this screen does not have.
				CheckPayResultService.startCheckPayService(GamiPayviewActivity.this, cporderid, uid, serverid, servername, rolename, rolelevel,
						price, priceFixed, ext, productname, "", token, null, null, skuId);
			}
			LogUtil.d("SyvolorPayviewActivity.131");
			
			// The 2000 ms delay keeps the loading view on screen before the activity closes.
			ThreadUtil2.postOnMainThreadDelayed(new Runnable() {
				
				@Override
				public void run() {
					finish();
				}
			}, 2000L);
			LogUtil.d("SyvolorPayviewActivity.140");
		}
		PrefsUtil.putInt(this, "Payview", "resumeCnt", resumeCnt+1);
	}
	
	private TextView tipsView = null;
	private static void openInBrowser(Context context, String url) 
	{
		String  action = Intent.ACTION_VIEW;
		
		List<Intent> resolves = null;
		Intent intent = new Intent();
		intent.setAction(action);
		intent.setData(Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
	    try 
	    {
	        // The intent is serialized with toUri and parsed back in queryBrowserIntents, so the
	        // explicit copies carry its data and flags.
	        resolves = queryBrowserIntents(context, intent.toUri(0));
	        for (Intent i: resolves) 
	        {
	            if (i != null) 
	            {
	                if("com.android.browser".equalsIgnoreCase(i.getComponent().getPackageName())) 
	                {
	                	context.startActivity(i);
	                    return;
	                }
	                if("com.android.chrome".equalsIgnoreCase(i.getComponent().getPackageName())) 
	                {
	                	context.startActivity(i);
	                    return;
	                }
	            }
	        }				
	    } catch (Exception e) {  
	    	e.printStackTrace();
	    }
	    
		// Also reached when no handler was found or the list is empty.
		context.startActivity(intent);
	}
	
	private static List<Intent> queryBrowserIntents(Context context, String url) 
	{
	    List<Intent> intents = new ArrayList<Intent>(6);
	    try 
	    {
	        PackageManager pm = context.getPackageManager();
	        Intent query = Intent.parseUri(url, 0);
	        List<ResolveInfo> infos = pm.queryIntentActivities(query, 0);

	        for (int i = 0, length = infos.size(); i < length; i++) 
	        {
	            ResolveInfo info = infos.get(i);
	            String packageName = info.activityInfo.packageName;
	            String className = info.activityInfo.name;

	            Intent intent = new Intent();
	            intent.setClassName(packageName, className);
	            intent.setAction(query.getAction());
	            intent.setDataAndType(query.getData(), query.getType());
	            Set<String> categories = query.getCategories();
	            if (categories != null) 
	            {
	                for (String category : categories) 
	                {
	                	intent.addCategory(category);
	                }
	            }
	            intent.setFlags(query.getFlags());
	            intents.add(intent);
	        }

	    } catch (Exception e) {
	        // do nothing
	    }
	    return intents;
	}

}
