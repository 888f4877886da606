/*
 * Shows a live-chat page full screen in a dialog over the calling activity, and tears it down when
 * the chat reports completion or closure, or when the user taps outside the content. show builds a
 * new BaseWebDialog on each call, inflates the container layout, inserts the LiveChatManager view
 * and loads the chat URL. It then reuses or creates the single static WebDialog and configures its
 * window. While the dialog is open the activity is held in portrait, and dismiss restores the
 * orientation saved in show.
 */
package com.syvolor.paysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.stone.endpoints.UrlConfig;
import com.syvolor.callback.ResponseListener;
import com.syvolor.locale.LocaleUtil2;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.buoy.optimation.items.ItemLiveChat;
import com.syvolor.paysdk.livechat.LiveChatManager;

public final class BaseWebDialog implements ResponseListener, LiveChatManager.OnCloseListener{
	
	Context context;
	/**
	 * Shared across show calls and kept after dismissal. It is replaced only when its owner
	 * activity differs from the new context, and dismiss acts on whichever dialog it holds.
	 */
	private static WebDialog dialog = null;

	RelativeLayout rootLayout;
	View rootView;
	RelativeLayout contentLayout;
	ViewGroup loadingLayout;
	
	// 由 WebDialog 构造时记录的当前实例
	private static BaseWebDialog currentInstance;
	
	/**
	 * Saved from the activity in show before portrait is forced, and restored in dismiss. It stays
	 * 0 when the context is not an activity.
	 */
	int originalOrientation = 0;//屏幕的起始方向

	public BaseWebDialog(){}

    @Override
    public final void onResult(String result) {
    }
    
    @Override
    public final void onLoadStart() {
    }


    @Override
    public final void onComplete() {
        onClose();
    }

    /**
     * Releases the chat view for this dialog's context before dismissing. It is reached from
     * LiveChatManager, through onComplete, or when the chat setup in show fails.
     */
    @Override
    public final void onClose() {
        LiveChatManager.getInstance().releaseView(context);
        dismiss();
    }
    
    /**
     * Returns true for every key code, so the dialog never handles a key itself. Only Back has an
     * action, and it steps the chat page back instead of closing the dialog.
     */
    public static boolean onBackKey(int keyCode){
		if (keyCode == KeyEvent.KEYCODE_BACK) {//拦截返回键，交给 LiveChat 页面回退
			LiveChatManager.getInstance().goBack();
			return true;
		}
		return true;
    }
    
    public final void dismiss(){
		if(context instanceof Activity) {
		    ((Activity)context).setRequestedOrientation(originalOrientation);
		    LogUtil.d("setRequestedOrientation SCREEN_ORIENTATION_LANDSCAPE");
		}
        dialog.dismiss();
    }

    public static final class WebDialog extends AlertDialog{

        public WebDialog(Context context, BaseWebDialog base) {
            super(context);
            currentInstance = base;
        }

		@Override
		public final void onDetachedFromWindow() {
			if(currentInstance == null){
				return;
			}
		}
    	
    }
	
	
	public static void show(final Context context) {
		
		try{
			final BaseWebDialog baseDialog = new BaseWebDialog();
			baseDialog.context = context;
			
			baseDialog.rootView = ResourceUtils.inflateLayout(baseDialog.context, 
					  ResourceUtil2.getResourceId(baseDialog.context, "layout", "witchsplay_base"), null);
			
			baseDialog.rootLayout = (RelativeLayout) baseDialog.rootView.findViewById(
				ResourceUtil2.getResourceId(baseDialog.context, "id", "witchsplay_base"));
	
			baseDialog.contentLayout = (RelativeLayout) baseDialog.rootView.findViewById(
				ResourceUtil2.getResourceId(baseDialog.context, "id", "witchsplay_base_content"));
	
			baseDialog.loadingLayout = (ViewGroup) baseDialog.rootView.findViewById(
				ResourceUtil2.getResourceId(baseDialog.context, "id","witchsplay_loading_progress_ly"));
	
			baseDialog.loadingLayout.setVisibility(View.GONE);
	
			// The dialog is non-cancelable, so this is the outside-tap path: taps on the area
			// around the content end the chat session and close the dialog.
			baseDialog.rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					LiveChatManager.getInstance().destroy();
					baseDialog.dismiss();
				}
			});
	
			// Registering a listener makes the content clickable, so taps inside it stop here
			// instead of reaching the root's close handler.
			baseDialog.contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
				}
			});
			
		    if(context instanceof Activity) {
		        baseDialog.originalOrientation = ((Activity)context).getRequestedOrientation();
		    }
			try{
				View leftView = LiveChatManager.getInstance().getLiveChatView(baseDialog.context, baseDialog);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						  LinearLayout.LayoutParams.MATCH_PARENT,
						  LinearLayout.LayoutParams.MATCH_PARENT);
				baseDialog.contentLayout.addView(leftView, params);
				String language = LocaleUtil2.getLocale().getLanguage();
				// The current locale's language is appended as the lang query value, for example
				// ?lang=en.
				LiveChatManager.getInstance().loadUrl(UrlConfig.livechatUrl() + "?lang="+language);
			}catch(Exception ex){
				// If the chat view or its URL cannot be set up, the dialog is closed and nothing
				// further is configured.
				baseDialog.onClose();
				return;
			}
	
			// 记录原始方向后切换为竖屏
		    if(context instanceof Activity) {
		        ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		        LogUtil.d("setRequestedOrientation SCREEN_ORIENTATION_PORTRAIT");
		    }
		    
			// A new WebDialog is built only when none exists yet or the existing one belongs to
			// another activity; otherwise the earlier dialog is shown again.
			if(dialog == null || dialog.getOwnerActivity() != context){
				dialog = new WebDialog(context, baseDialog);
				if(context instanceof Activity) {
					dialog.setOwnerActivity((Activity) context);
				}
			}
			dialog.setCancelable(false);
			dialog.show();
			try {
				BuoyViewManager.getInstance().onResume((Activity) context);
			}catch (Exception e){
				//ignore
			}

			ThreadUtil2.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					ItemLiveChat.setLiveChatReadPointNum(context, 0);
				}
			});
			RelativeLayout.LayoutParams params = 
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			// Window settings are applied after show: a 40% dim behind the dialog, full screen
			// unless the buoy is suppressed, and a transparent decor so only the inflated layout
			// is visible.
			WindowManager.LayoutParams win = dialog.getWindow().getAttributes();
			win.dimAmount = 0.4f;
			
			dialog.getWindow().setAttributes(win);  
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//设置后有黑色阴影
			if(!BuoyViewManager.isSuppressed()) {
				dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			dialog.getWindow().setContentView(baseDialog.rootView, params);
			dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			
			// 允许弹窗获取焦点并弹出输入法
			dialog.getWindow().clearFlags(
				  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
				  WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			
			dialog.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00000000"));
			
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		 		@Override
		 		public final boolean onKey(DialogInterface dialog,
		 				int keyCode, KeyEvent event) {
		 			return onBackKey(keyCode);
		 		}
		 	});
		}catch(Exception ex){
			LogUtil.e(ex);
		}
	}
}
