/*
 * Closes the invite panel: drops its view and data references, clears the image memory cache, then
 * dismisses dialogs and the panel's own dialog.
 */
package com.syvolor.activity.invite;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvolor.paysdk.DialogHelper;

final class CloseClickListener implements View.OnClickListener {
	final InvitePanel panel;
	CloseClickListener(final InvitePanel panel) {
		this.panel = panel;
	}
	@Override
	public void onClick(View v) {
		// Nulled fields make pending callbacks that check them, such as showError and the
		// friend-load handler, skip their view work.
		panel.listView = null;
		panel.confirmButton = null;
		panel.selectAllBox = null;
		panel.friends = null;
		panel.adapter = null;
		panel.cancelButton = null;
		panel.imageOptions = null;
		panel.loadingView = null;
		panel.errorView = null;
		panel.giftTotalText = null;
		panel.friendCountText = null;
		
		ImageLoader.getInstance().clearMemoryCache();	
		if(panel.finishCallback != null )
		{
			DialogHelper.dismissTop();
			panel.finishCallback.onStart();
		}
		else
		{
			DialogHelper.dismissAll();
		}
		
		if(panel.dialog != null && panel.dialog.isShowing()) panel.dialog.dismiss();
	}
}
