/*
 * Only logs an analytics mark on a select-all tap: choose-all if the box reads checked when the
 * click runs, cancel-all if not. The selection itself is changed by SelectAllCheckListener.
 */
package com.syvolor.activity.invite3;

import android.content.Context;
import android.view.View;

import com.syvolor.analytics.TrackingHelper;

final class SelectAllClickListener implements View.OnClickListener {
  final FbInviteDialog dialog;
  final Context context;

  SelectAllClickListener(FbInviteDialog dialog, Context context) {
    this.dialog = dialog;
    this.context = context;
  }

  @Override
  public void onClick(View v) {
    if (dialog.selectAllCheckBox.isChecked()) {
      //全选
      TrackingHelper.logMark(context,
              "fbinvite", "clickchoseall");
    } else {
      //取消全选
      TrackingHelper.logMark(context,
              "fbinvite", "clickcancelall");
    }
  }
}
