/*
 * Reports that role loading finished, with a result code and a message.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

public interface RoleLoadedCallbackListener extends IPublic {

    void onRoleLoadedFinished(int code,String message);
}
