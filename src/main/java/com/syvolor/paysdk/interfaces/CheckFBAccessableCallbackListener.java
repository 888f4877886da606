/*
 * Signals enabled with the old user ID, or disabled with no data.
 */
package com.syvolor.paysdk.interfaces;

import com.syvolor.common.IPublic;

public interface CheckFBAccessableCallbackListener extends IPublic {

    void onEnable(String oldUserId);

    void onDisable();
}
