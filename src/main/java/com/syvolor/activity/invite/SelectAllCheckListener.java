/*
 * Applies a select-all change to every friend and redraws the rows the adapter has created.
 */
package com.syvolor.activity.invite;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvolor.activity.view.MyCheckBox;

import java.lang.ref.WeakReference;
import java.util.Iterator;

final class SelectAllCheckListener implements MyCheckBox.CheckListener {
	final InvitePanel panel;
	SelectAllCheckListener(final InvitePanel panel) {
		this.panel = panel;
	}
	@Override
	public void onCheckedChanged(boolean checked) {
		// Runs only after the list, box and adapter exist, and not while updateSelectAll is
		// setting the box.
		if (panel.friends != null && panel.selectAllBox != null && panel.adapter != null && panel.syncEnabled) {
			for (InvitePanel.InviteFriend friend : panel.friends) {
				// Reads the box's state, not the checked argument.
				friend.selected = panel.selectAllBox.isCheckedState();
			}
			// Rows are rebound by hand through the adapter's weak references, with the avatar
			// redisplayed using the panel's imageOptions; rows whose view was collected are
			// dropped from the list.
			for (Iterator<WeakReference<View>> iter = panel.adapter.liveViews.iterator(); iter.hasNext();) {
				WeakReference<View> ref = iter.next();
				final View view = ref.get();
				if (view != null) {
					final InvitePanel.FriendViewHolder holder = (InvitePanel.FriendViewHolder) view.getTag();
					if (holder != null && holder.friend != null) {
						holder.nameText.setText(holder.friend.name);
						holder.checkBox.setCheckedState(holder.friend.selected);
						holder.giftText.setText("+" + holder.friend.count);
						ImageLoader.getInstance().displayImage(holder.friend.picUrl, holder.avatar, panel.imageOptions);
					}
				} else {
					iter.remove();
				}
			}
		}
	}
}
