/*
 * Applies the select-all box's state to every friend and rebinds the rows the adapter still holds.
 * It returns early when allowCheckUpdate is false. That happens while a single row's change is
 * syncing the box, so one tap cannot overwrite every friend.
 */
package com.syvolor.activity.invite3;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvolor.activity.view.MyCheckBox;

import java.lang.ref.WeakReference;
import java.util.Iterator;

final class SelectAllCheckListener implements MyCheckBox.CheckedChangeListener {
  final FbInviteDialog dialog;

  SelectAllCheckListener(FbInviteDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onCheckedChanged(boolean isChecked) {
    if (dialog.friends == null || dialog.selectAllCheckBox == null
        || dialog.adapter == null || !dialog.allowCheckUpdate) {
      return;
    }
    for (FbInviteDialog.FriendInfo friend : dialog.friends) {
      // Reads the box itself rather than the isChecked argument.
      friend.selected = dialog.selectAllCheckBox.isChecked();
    }
    Iterator<WeakReference<View>> iterator = dialog.adapter.itemViews.iterator();
    while (iterator.hasNext()) {
      View view = iterator.next().get();
      if (view == null) {
        // Rows that have been garbage collected are dropped from the adapter's list.
        iterator.remove();
      } else {
        FbInviteDialog.ViewHolder viewHolder = (FbInviteDialog.ViewHolder) view.getTag();
        if (viewHolder != null && viewHolder.friend != null) {
          viewHolder.nameView.setText(viewHolder.friend.name);
          viewHolder.checkBox.setChecked(viewHolder.friend.selected);
            ImageLoader.getInstance().displayImage(viewHolder.friend.picUrl,
                viewHolder.avatarView, dialog.imageOptions);
        }
      }
    }
  }
}
