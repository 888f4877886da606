/*
 * Key listener for the invite dialog that consumes every key event by returning true, so the back
 * key does not close the dialog.
 */
package com.syvolor.activity.invite;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class CancelKeyListener implements DialogInterface.OnKeyListener {
	final InvitePanel panel;
	
	CancelKeyListener(final InvitePanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		}
		return true;
	}
}
