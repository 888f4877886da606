/*
 * A Runnable that sets the visibility of a GameWebViewDialog's close button, reached through a
 * CloseButtonHolder.
 */
package com.syvolor.view;

import android.view.View;

final class ToggleCloseButtonTask implements Runnable {
    final GameWebViewDialog.CloseButtonHolder holder;
    final boolean visible;

    ToggleCloseButtonTask(GameWebViewDialog.CloseButtonHolder holder) {
        this.holder = holder;
        // The only constructor sets visible to true, so run shows the button.
        this.visible = true;
    }

    public final void run() {
        // Skips the change when the dialog has no close button.
        if (holder.dialog.closeButton != null) {
            if (visible) {
                holder.dialog.closeButton.setVisibility(View.VISIBLE);
            } else {
                holder.dialog.closeButton.setVisibility(View.GONE);
            }
        }
    }
}
