/*
 * Logs a tracking mark for each click on the select-all box, picking the choose-all or cancel-all
 * event from the box's current checked state.
 */
package com.syvolor.activity.invite;

import android.content.Context;
import android.view.View;

import com.syvolor.analytics.TrackingHelper;

final class SelectAllClickListener implements View.OnClickListener {
	final InvitePanel panel;
	final Context context;
	SelectAllClickListener(final InvitePanel panel, final Context context) {
		this.panel = panel;
		this.context = context;
	}
	@Override
	public void onClick(View v) {
		if (panel.selectAllBox.isCheckedState()) {
			TrackingHelper.logMark(context, "fbinvite", "clickchoseall");
		} else {
			TrackingHelper.logMark(context, "fbinvite", "clickcancelall");
		}
	}
}
