/*
 * Builds the full-screen loading dialog and stores it in DialogHelper.currentDialog, which
 * showLoading checks before running this task and dismissLoading closes and clears. The dialog
 * uses the witchsplay_base frame with its progress layout visible and no other content, a fixed
 * dim of 0.8, and the same window and system-bar setup as the other SDK dialogs. showLoading runs
 * it on the main thread.
 */
package com.syvolor.paysdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lanvevex.common.system.ResourceUtil2;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;

final class LoadingTask implements Runnable {
	final Context context;
	final DialogInterface.OnCancelListener cancelListener;

	LoadingTask(Context context) {
		this.context = context;
		this.cancelListener = null;
	}

	public void run() {
		DialogHelper.currentDialog = new AlertDialog.Builder(this.context).create();
		DialogHelper.currentDialog.setCancelable(false);
		// Consuming every key, back included, means the user cannot close the loading dialog; only
		// dismissLoading does.
		DialogHelper.currentDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				return true;
			}
		});
		DialogHelper.currentDialog.show();
		 DialogHelper.currentDialog.setCancelable(false);

		 Context context = this.context;
		 View rootview = com.syvolor.paysdk.ResourceUtils.inflateLayout(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_base"), null);
		 View entry_root = rootview.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_base"));
		 View base_content = rootview.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_base_content"));
		 
		 ViewGroup progressLy = (ViewGroup)rootview.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_loading_progress_ly"));
		 // The spinner layout is made visible here, whereas the confirm and view dialogs hide it.
		 progressLy.setVisibility(View.VISIBLE);
		
		 WindowManager.LayoutParams lp = DialogHelper.currentDialog.getWindow().getAttributes();
		 lp.dimAmount = 0.8f;
		 DialogHelper.currentDialog.getWindow().setAttributes(lp);
		 DialogHelper.currentDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		 if(!BuoyViewManager.isSuppressed()){
			 DialogHelper.currentDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 }
	 
		 RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		 lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		 // Content is set after show() so it replaces the layout that AlertDialog installs when
		 // first shown.
		 DialogHelper.currentDialog.getWindow().setContentView(rootview,lp2);
		 DialogHelper.currentDialog.getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT );
		 DialogHelper.currentDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		 DialogHelper.currentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		 DialogHelper.currentDialog.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00000000"));

		 DialogHelper.setFullscreenFlags(DialogHelper.currentDialog  );
		 // cancelListener is always null from the only constructor, so this call leaves the
		 // dialog's cancel listener unchanged.
		 DialogHelper.disableCancel(cancelListener);
	}
	
}
