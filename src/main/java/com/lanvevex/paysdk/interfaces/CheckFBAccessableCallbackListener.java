/*
 * Two-way result: onEnable hands over a token string, and onDisable carries no data.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

public interface CheckFBAccessableCallbackListener extends IPublic {

    void onEnable(String token);

    void onDisable();

}
