/*
 * Shows a screen with a like button for a fixed page and the host app's icon, built inside a
 * layout looked up by name at runtime. onResume finishes the activity once if another component
 * set finishRequested, and onActivityResult forwards every result to a shared helper.
 */
package com.lanvevex.paysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.share.widget.LikeView;
import com.lanvevex.common.system.ResourceUtil2;
import com.syvolor.paysdk.callback.ActivityResultHelper;
import com.syvolor.paysdk.ResourceUtils;

public class FBLikeActivity extends Activity{
	private Context context;
	/**
	 * Held per instance and set in onCreate.
	 */
	private LikeView likeView;
	public  Boolean finishRequested=false;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context= this;
		
		// Layout and view ids are resolved by name at runtime rather than through generated R
		// constants.
		RelativeLayout layout = (RelativeLayout) ResourceUtils.inflate(
				 context, ResourceUtil2.getResourceId(context, "layout",
				"witchsplay_activity_fblike2"), null);
		
		RelativeLayout layVideo = (RelativeLayout) layout
				.findViewById(ResourceUtil2.getResourceId(context, "id", "LikeViewLayout"));
		
		// The like button is created in code and added into the LikeViewLayout container with
		// wrap-content size.
		likeView = new LikeView(context);
		likeView.setLikeViewStyle(LikeView.Style.STANDARD);
		
		likeView.setObjectIdAndType( "https://www.facebook.com/examplegame/?fref=nf", LikeView.ObjectType.PAGE );
		TextView banner = new TextView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layVideo.addView(likeView, params);
		
		
		LinearLayout layoutImage3 = (LinearLayout) layout.findViewById(ResourceUtil2.getResourceId(context, "id", "ImageVeiwLayout3"));
		
		// Shows the host application's launcher icon, read from the package manager.
		ImageView imageVS= new ImageView(context);
		imageVS.setImageDrawable
		(context.getPackageManager().getApplicationIcon(
		               context.getApplicationInfo()));
		layoutImage3.addView(imageVS);
		
		
		
		setContentView(layout);
		
		
	}

	@Override
    protected void onResume() {
       super.onResume();
       // Public flag set elsewhere; it is cleared before finish so it acts only once.
       if(finishRequested==true)
       {
    	   finishRequested=false;
    	   finish();
       }
    }
	
	
	  @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Results are passed on after the superclass handles them, so the like flow's result
		 // reaches the helper.
		 ActivityResultHelper.onActivityResult(this,
				 requestCode, resultCode, data);
	}
	  
}
