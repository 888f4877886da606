/*
 * Runnable that shows a ConfirmDialog holding a caller's view and message, with no callback and a
 * dim of 0.5 instead of the dialog's default 0.8; DialogHelper.showViewDialog posts it to the main
 * thread.
 */
package com.syvolor.paysdk;

import android.content.Context;
import android.view.View;

final class ConfirmViewTask implements Runnable{

	final View view;
	final String message;
	final DialogHelper.DialogCallback callback;
	final float dimAmount;
	final Context context;

	ConfirmViewTask(View view, String message, Context context){
		this.view = view;
		this.message = message;
		this.callback = null;
		this.dimAmount = 0.5f;
		this.context = context;
	}

	@Override
	public void run() {
		DialogHelper.ConfirmDialog confirmDialog = new DialogHelper.ConfirmDialog();
		confirmDialog.customView = view;
		confirmDialog.message = message;
		confirmDialog.callback = callback;
		confirmDialog.dimAmount = dimAmount;
		confirmDialog.show(context);
	}
}
