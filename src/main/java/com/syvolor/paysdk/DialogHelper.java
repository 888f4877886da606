/*
 * Builds and shows the SDK's full-screen dialogs: confirm dialogs with a message and confirm and
 * cancel buttons, a loading dialog tracked in currentDialog, and view dialogs tracked in
 * dialogStack. Each dialog is created from AlertDialog and shown, and then its window content is
 * replaced with the inflated witchsplay_base frame; confirm and view dialogs place their own view
 * inside witchsplay_base_content. The window is then sized to its parent, dimmed, given a
 * transparent background and stripped of system bars. The show* entry points post their work
 * through ThreadUtil2.runOnMainThread, and the view-dialog methods synchronize on dialogStack.
 * BuoyViewManager is told when a view dialog is shown and when the stack empties.
 */
package com.syvolor.paysdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;

import java.util.Stack;

public final class DialogHelper {
	/**
	 * onCancel fires for the back key and the cancel and disconfirm buttons. onConfirm fires only
	 * for the confirm button. Both run after the dialog is dismissed.
	 */
	public static interface DialogCallback {
		void onCancel();
		void onConfirm();
	}

	/**
	 * Set by LoadingTask on the main thread and cleared by dismissLoading. showLoading runs a new
	 * LoadingTask only while this is null.
	 */
	static Dialog currentDialog = null;
	/**
	 * View dialogs in the order they were added; the top is the one that dismissTop and the back
	 * key close. Every method here that touches the stack synchronizes on the stack itself.
	 */
	final static Stack<Dialog> dialogStack = new Stack<Dialog>();

	/**
	 * Passes -1 as the dim, which showConfirmWithDim rejects because only values from 0 to 1
	 * inclusive replace the default, so the dialog keeps 0.8; a dim of 0.3 would be used as given.
	 */
	public static void showConfirm(final Context context, int contentResId, final String message, final DialogCallback callback) {
		showConfirmWithDim(context,contentResId,message,callback,-1);
	}
	
	public static void showConfirmWithDim(final Context context, final int contentResId, final String message, final DialogCallback callback, final float dimAmount) {
		ThreadUtil2.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				ConfirmDialog confirmDialog = new ConfirmDialog();
				// The layout must hold the confirm views; with contentResId 0 and no customView
				// set here, show() logs and returns without showing anything.
				confirmDialog.contentResId = contentResId;
				confirmDialog.message = message;
				confirmDialog.callback = callback;
				if(dimAmount>=0 && dimAmount<=1)
					confirmDialog.dimAmount = dimAmount;
				confirmDialog.show(context);
			}
		});
	}

	/**
	 * Shows a caller's view in place of an inflated layout and never reports button presses,
	 * because the callback is null; the dim stays at 0.8. The view itself must contain the
	 * content, cancel and confirm ids, or show() closes the dialog again.
	 */
	public static void showViewConfirm(final Context context, final View view, final String message) {
		ThreadUtil2.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				ConfirmDialog confirmDialog = new ConfirmDialog();
				confirmDialog.customView = view;
				confirmDialog.message = message;
				confirmDialog.callback = null;
				confirmDialog.show(context);
			}
		});
	}

	/**
	 * Unlike showViewConfirm, the posted ConfirmViewTask dims the background to 0.5.
	 */
	public static void showViewDialog(final Context context, final View view, final String message) {
		ThreadUtil2.runOnMainThread(new ConfirmViewTask(view, message, context));
	}


	/**
	 * Fields are package-private and set before show(). A contentId, confirmBtnId or cancelBtnId
	 * of 0 means the view is found by its default resource name instead.
	 */
	public static final class ConfirmDialog {
		String message = null;
		DialogCallback callback = null;
		int contentResId = 0;
		int contentId = 0;
		int confirmBtnId = 0;
		int cancelBtnId = 0;
		View customView = null;
		float dimAmount = 0.8f;

		public void show(Context context) {
			// The body must come from a layout id or a ready view; with neither, or with a blank
			// message below, show() logs and returns before any dialog exists. When both are set,
			// the nonzero contentResId wins and customView is ignored.
			boolean idsOk = this.contentResId != 0 || this.customView != null;
			if (!idsOk) {
				LogUtil.e("ConfirmDialog ids error");
				return;
			}
			if (StringUtil.isBlank(this.message)) {
				LogUtil.e("ConfirmDialog should have content");
				return;
			}
			View dialogView = null;
			if(contentResId == 0){
				dialogView = customView;
			}else{
				dialogView = ResourceUtils.inflateLayout(context, this.contentResId, null);
			}
			if (dialogView == null) {
				LogUtil.e("ConfirmDialog dialogView error");
				return;
			}
			// The dialog is shown before its views are looked up, so the missing-view path below
			// dismisses a dialog that is already on screen rather than just returning.
			final Dialog dialog = new AlertDialog.Builder(context).create();
			dialog.setCancelable(false);
			// Returning true for every key consumes all key events, not only back; back
			// additionally dismisses the dialog and reports onCancel.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event)
				{
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						dialog.dismiss();
						if(callback!=null)
							callback.onCancel();
					}
					return true;
				}
			});
			// AlertDialog installs its own layout when it is first shown, so the window content
			// set further down replaces that layout only because show() has already run.
			dialog.show();

			TextView contentText;
			if (contentId == 0) {
				contentText = (TextView) dialogView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_confirm_dialog_content"));
				if(contentText != null && this.message.contains("\r\n")){
					contentText.setGravity(Gravity.LEFT);
					LogUtil.e("dj-e2");
				}else{
					LogUtil.e("dj-e");
				}

			} else {
				contentText = (TextView) dialogView.findViewById(contentId);
			}

			View cancelBtn;
			if (cancelBtnId == 0) {
				cancelBtn = dialogView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_confirm_dialog_btn_canacl"));
			} else {
				cancelBtn = dialogView.findViewById(cancelBtnId);
			}

			// The disconfirm button is optional and, when present, behaves like cancel; the
			// content, cancel and confirm views are required.
			View disconfirmBtn = dialogView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_confirm_dialog_btn_disconfirm"));
			View confirmBtn;
			if (confirmBtnId == 0) {
				confirmBtn = dialogView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_confirm_dialog_btn_confirm"));
			} else {
				confirmBtn = dialogView.findViewById(confirmBtnId);
			}

			if (contentText == null || cancelBtn == null || confirmBtn == null) {
				LogUtil.e("ConfirmDialog views error");
				dialog.dismiss();
				return;
			}

			contentText.setText(this.message);
			if (disconfirmBtn != null) {
				disconfirmBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (callback != null) {
							callback.onCancel();
						}
					}
				});
			}
			
			// Each button dismisses first and only then calls back, so anything the callback opens
			// appears after this dialog has gone.
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (callback != null) {
						callback.onCancel();
					}
				}
			});

			confirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if(callback!=null)
					callback.onConfirm();
				}
			});

			if(PaySdkConfig.getInstance(context).getCpidForLog().equals("chaojihaizhanjp")){
				  dialog.setCancelable(false);
		
			}
			
			// The spinner in the shared frame is hidden here because this dialog shows content,
			// and the body is stretched to fill witchsplay_base_content.
			View rootview = com.syvolor.paysdk.ResourceUtils.inflateLayout(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_base"), null);
			View entry_root = rootview.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_base"));
			RelativeLayout base_content = (RelativeLayout) rootview.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_base_content"));
			ViewGroup progressLy = (ViewGroup)rootview.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_loading_progress_ly"));
			progressLy.setVisibility(View.GONE);
			
			base_content.addView( dialogView , new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT ));
			// The dim goes through the window attributes and takes effect with FLAG_DIM_BEHIND; 0
			// leaves the background undimmed and 1 darkens it fully.
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.dimAmount = dimAmount;
			dialog.getWindow().setAttributes(lp);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			// The status bar is hidden unless BuoyViewManager asks to keep it.
			if(!BuoyViewManager.isSuppressed()){
				dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
			dialog.getWindow().setContentView(rootview,lp2);

		 // Stretches the window to its parent in both directions and clears the focus flags so
		 // that views inside can take focus and soft-keyboard input. It also asks for the keyboard
		 // to show and makes the decor background fully transparent, so only the frame and the dim
		 // are seen.
		 dialog.getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT );
		 dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		 dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		 dialog.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00000000"));
		 setFullscreenFlags(dialog);

		}
	}

	/**
	 * Confirm dialog that always uses the witchsplay_confirm_dialog layout; the button labels are
	 * replaced only when confirmText or cancelText is non-null, and otherwise the layout's labels
	 * stay.
	 */
	public static final class SimpleConfirmDialog {
		String confirmText = null;
		String cancelText = null;
		String message = null;
		DialogCallback callback = null;
		float dimAmount = 0.8f;

		public void show(Context context) {
			if (StringUtil.isBlank(this.message)) {
				LogUtil.e("ConfirmDialog should have content");
				return;
			}
			// Unlike ConfirmDialog, this path does not null-check the looked-up views, so the
			// layout must contain the content, cancel and confirm ids.
			View dialogView = ResourceUtils.inflateLayout(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_confirm_dialog"), null);
			final Dialog dialog = new AlertDialog.Builder(context).create();
			dialog.setCancelable(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event)
				{
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						dialog.dismiss();
						if(callback!=null)
							callback.onCancel();
					}
					return true;
				}
			});
			dialog.show();

			TextView contentText = (TextView) dialogView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_confirm_dialog_content"));
			Button cancelButton = (Button) dialogView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_confirm_dialog_btn_canacl"));
			Button confirmButton = (Button) dialogView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_confirm_dialog_btn_confirm"));
			
			if(this.message.contains("\r\n")){
				contentText.setGravity(Gravity.LEFT);
				LogUtil.e("dj-e2");
			}else{
				LogUtil.e("dj-e");
			}
			contentText.setText(this.message);

			if (this.cancelText != null) {
				cancelButton.setText(this.cancelText);
			}

			if (this.confirmText != null) {
				confirmButton.setText(this.confirmText);
			}

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if(callback!=null)
						callback.onCancel();
				}
			});

			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if(callback!=null)
					callback.onConfirm();
				}
			});
			
			if(PaySdkConfig.getInstance(context).getCpidForLog().equals("chaojihaizhanjp")){
				  dialog.setCancelable(false);
		
			}
			
			View rootview = com.syvolor.paysdk.ResourceUtils.inflateLayout(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_base"), null);
			View entry_root = rootview.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_base"));
			RelativeLayout base_content = (RelativeLayout) rootview.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_base_content"));
			ViewGroup progressLy = (ViewGroup)rootview.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_loading_progress_ly"));
			progressLy.setVisibility(View.GONE);
			
			base_content.addView( dialogView , new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT ));
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.dimAmount = dimAmount;
			dialog.getWindow().setAttributes(lp);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			if(!BuoyViewManager.isSuppressed()){
				dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
			dialog.getWindow().setContentView(rootview,lp2);

			 dialog.getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT );
			 dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			 dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			 dialog.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00000000"));
			 setFullscreenFlags(dialog);

		}
	}

	/**
	 * Returns a fresh SimpleConfirmDialog with no message, the layout's own labels and a dim of
	 * 0.8; nothing is shown until show() is called with a message set.
	 */
	public static SimpleConfirmDialog newConfirmBuilder() {
		return new SimpleConfirmDialog();
	}

	/**
	 * Replaces currentDialog's cancel listener with one that does nothing, but only when a dialog
	 * is current and cancelListener is non-null; the listener passed in is never installed itself.
	 */
	static void disableCancel(DialogInterface.OnCancelListener cancelListener) {
		if (currentDialog != null && cancelListener != null)
			currentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
				}
			});
	}

	/**
	 * May be called from any thread; the null check and the dialog itself run on the main thread.
	 */
	public static void showLoading(final Context context) {
		ThreadUtil2.runOnMainThread(new Runnable() {
			public void run() {
				// A loading dialog already on screen is kept rather than stacked, so repeated
				// calls show one spinner; disableCancel(null) changes nothing here.
				if (currentDialog == null){
					new LoadingTask(context).run();
				}else{
					disableCancel(null);
				}
			}
		});
	}

	/**
	 * The null check, dismissal and clearing all run later on the main
	 * thread.
	 */
	public static void dismissLoading() {
		ThreadUtil2.runOnMainThread(new Runnable() {
			public void run() {
				if (currentDialog != null) {
					currentDialog.dismiss();
					// Clearing the field is what lets the next showLoading create a new dialog.
					currentDialog = null;
				}
			}
		});
	}

	public static Dialog createViewDialog(final View view , final Context context ) {
		return createViewDialogWithDim(view,context,0.8f);
	}
	
	/**
	 * Replaces the top of the stack: the current top is dismissed and popped, then the new dialog
	 * is pushed, so pushing B onto [A] leaves [B]. Popping the last entry still posts
	 * onAllDialogsDismissed, even though the new dialog is added right after. The dialog is not
	 * shown here; null is ignored and returned.
	 */
	public static Dialog pushDialog(Dialog dialog){
		if(dialog!=null){
			synchronized(dialogStack){
				dismissTop();
				dialogStack.add(dialog);
			}
		}
		return dialog;
	}

	/**
	 * Returns null with no side effects when view or context is null. Otherwise the dialog is
	 * shown, framed like the confirm dialogs, and pushed on dialogStack without closing the
	 * dialogs beneath it.
	 */
	public static Dialog createViewDialogWithDim(final View view , final Context context ,float dimAmount ) {
		Dialog dialog = null;
		if( view==null || context==null ){
			return dialog;
		}

		synchronized(dialogStack){
			dialog = new AlertDialog.Builder(context).create();
			dialog.setCancelable(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event)
				{
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						// Back closes whichever dialog is on top of the stack, which is this one
						// unless another was added after it.
						dismissTop();
					}
					return true;
				}
			});
			dialog.show();
			try {
				// BuoyViewManager failures are swallowed so the dialog still gets built.
				BuoyViewManager.getInstance().onDialogShown();
			} catch (Exception e1) {}
			if(PaySdkConfig.getInstance(context).getCpidForLog().equals("chaojihaizhanjp")){
				dialog.setCancelable(false);
			}
			
			View rootview = com.syvolor.paysdk.ResourceUtils.inflateLayout(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_base"), null);
	
			View entry_root = rootview.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_base"));
			RelativeLayout base_content = (RelativeLayout) rootview.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_base_content"));
			ViewGroup progressLy = (ViewGroup)rootview.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_loading_progress_ly"));

			progressLy.setVisibility(View.GONE);
		
			// The view must not already have a parent, since addView throws for a view that is
			// already attached elsewhere.
			base_content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.dimAmount = dimAmount;
			dialog.getWindow().setAttributes(lp);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			if(!BuoyViewManager.isSuppressed()){
				dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
			dialog.getWindow().setContentView(rootview,lp2);

			 dialog.getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT );
		     dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		     dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		     dialog.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00000000"));
		     setFullscreenFlags(dialog);
		     // The whole build runs under the stack lock, so a concurrent dismissTop or dismissAll
		     // waits until this fully set-up dialog is on the stack.
		     dialogStack.add(dialog);
		}
		return dialog;
	}
	
	/**
	 * Does nothing on an empty stack. When the pop leaves the stack empty, BuoyViewManager is notified
	 * on the main thread.
	 */
	public static void dismissTop(){
		synchronized(dialogStack){
	        if(!dialogStack.empty()){
	                Dialog old_dialog = dialogStack.pop();
	                // A null entry is popped and dropped without a dismiss or a notification.
	                if(old_dialog!=null){
	                        old_dialog.dismiss();
	                        if(dialogStack.empty()){
	                        	ThreadUtil2.runOnMainThread(new Runnable() {
									public void run() {
										try
										{
											BuoyViewManager.getInstance().onAllDialogsDismissed();
										} catch (Exception e) {}
									}
								});
	                        }
	                }
	        }
		}
	}
	
	/**
	 * Pops and dismisses every dialog from top to bottom. The stack is always empty afterwards, so
	 * onAllDialogsDismissed is posted on every call, even when there was nothing to close.
	 */
	public static void dismissAll(){
		synchronized(dialogStack){
	        while(!dialogStack.empty()){
	                Dialog old_dialog = dialogStack.pop();
	                old_dialog.dismiss();
	        }
	        if(dialogStack.empty()){
	        	ThreadUtil2.runOnMainThread(new Runnable() {
					public void run() {
						try
						{
							BuoyViewManager.getInstance().onAllDialogsDismissed();
						} catch (Exception e) {}
					}
				});
	        }
		}
	}

	// Hides the system bars on the dialog's window.
	protected static void setFullscreenFlags(Dialog dialog) {
		// Versions above API 11 and below 19 get a single visibility flag; API 11 and below are
		// left unchanged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < 19) {
			dialog.getWindow().getDecorView().setSystemUiVisibility(8);
		} else if (Build.VERSION.SDK_INT >= 19) {
			// From API 19 on, the status and navigation bars are hidden, the layout is arranged as
			// if they were absent, and the navigation bar is made translucent.
			dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| 0x00000800);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}


}
