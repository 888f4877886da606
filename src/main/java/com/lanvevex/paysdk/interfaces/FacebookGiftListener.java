/*
 * Single-method callback that passes the FromID and Para1 strings for a gift event.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

public interface FacebookGiftListener extends IPublic {
	public void onGiftCallback(String FromID, String Para1);
}
