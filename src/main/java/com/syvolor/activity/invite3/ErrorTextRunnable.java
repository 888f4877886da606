/*
 * Runs on the main thread to hide the dialog's progress view, show its error view and put the
 * given text in the error label.
 */
package com.syvolor.activity.invite3;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanvevex.common.system.ResourceUtil2;

final class ErrorTextRunnable implements Runnable {
  final FbInviteDialog dialog;
  final Context context;
  final String text;

  ErrorTextRunnable(FbInviteDialog dialog, Context context, String text) {
    this.dialog = dialog;
    this.context = context;
    this.text = text;
  }

  public void run() {
    // Both views are nulled when the dialog closes, so a message posted after closing does
    // nothing.
    if (dialog.errorView != null && dialog.progressView != null) {
      dialog.progressView.setVisibility(View.GONE);
      dialog.errorView.setVisibility(View.VISIBLE);
      TextView errorTextView = (TextView)
          dialog.errorView.findViewById(ResourceUtil2.getResourceId(context, "id",
          "x_witchsplay_invite_error_text"));
      errorTextView.setText(text);
    }


  }
}
