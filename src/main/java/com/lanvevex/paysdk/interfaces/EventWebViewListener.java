/*
 * Called when the event web view closes, with the isAuto flag passed as the caller reports it.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

public interface EventWebViewListener extends IPublic {

    void onEventWebViewClosed(boolean isAuto);

}
