/*
 * Applies a select-all toggle to the whole friend list. Each Friend's selected flag is set from
 * the select-all box, then every row view still alive is rebound from its holder's friend. It does
 * nothing while listenersEnabled is false, which is how the per-row listeners set the box without
 * triggering a bulk change.
 */
package com.syvolor.activity.invite2;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvolor.activity.view.MyCheckBox;

import java.lang.ref.WeakReference;
import java.util.Iterator;

final class SelectAllListener implements MyCheckBox.CheckListener {

    private final InviteDialog inviteDialog;

    SelectAllListener(InviteDialog inviteDialog){
        this.inviteDialog = inviteDialog;
    }

    @Override
    public void onCheckChanged(boolean isChecked) {
        // update friends list
        if (inviteDialog.friends != null && inviteDialog.selectAllBox != null && inviteDialog.adapter != null && inviteDialog.listenersEnabled) {
            // prepare data source
            for (InviteDialog.Friend friend : inviteDialog.friends) {
                // The flag is taken from the box itself rather than from the isChecked argument.
                friend.selected = inviteDialog.selectAllBox.isChecked();
            }
            // update UI
            for (Iterator<WeakReference<View>> itr = inviteDialog.adapter.itemViews.iterator(); itr.hasNext(); ) {
                View itemView = itr.next().get();
                if (itemView != null) {
                    InviteDialog.FriendViewHolder holder = (InviteDialog.FriendViewHolder) itemView.getTag();
                    if (holder != null && holder.friend != null) {
                        holder.nameView.setText(holder.friend.name);
                        holder.checkBox.setChecked(holder.friend.selected);
                        holder.countView.setText("+" + holder.friend.count);
                        ImageLoader.getInstance().displayImage(holder.friend.imageUrl, holder.image, inviteDialog.imageOptions);
                    }
                } else {
                    // Rows whose weak reference has been cleared are dropped from the adapter's
                    // list through the iterator, so the loop stays valid while removing.
                    itr.remove();
                }
            }
        }
    }
}
