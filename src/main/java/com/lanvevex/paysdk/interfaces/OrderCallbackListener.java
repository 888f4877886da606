/*
 * Delivers order info with an integer pid and the amount as a string.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

public interface OrderCallbackListener extends IPublic {

    void onOrderCallback(String info, int pid, String amount);

}
