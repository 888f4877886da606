/*
 * Notified when the event web view closes, with a boolean activity flag.
 */
package com.syvolor.paysdk.interfaces;

import com.syvolor.common.IPublic;

public interface EventWebViewListener extends IPublic {

    void onEventWebViewClosed(boolean activity);
}
