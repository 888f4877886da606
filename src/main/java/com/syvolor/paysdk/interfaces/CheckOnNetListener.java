/*
 * Single callback that passes an integer onNet value to CONCallback.
 */
package com.syvolor.paysdk.interfaces;

import com.syvolor.common.IPublic;

public interface CheckOnNetListener extends IPublic {

    void CONCallback(int onNet);
}
