/*
 * Key listener that returns true for every key, so the dialog consumes all key events, back
 * included, and the back key never dismisses it.
 */
package com.syvolor.activity.invite3;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class KeyIgnoreListener implements DialogInterface.OnKeyListener {
  final FbInviteDialog dialog;

  KeyIgnoreListener(FbInviteDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_BACK
              && event.getRepeatCount() == 0) {
      }
      return true;
  }
}
