/*
 * Receives the available device storage as a long through onStorageGet.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

public interface GetDeviceStorageListener extends IPublic {

    void onStorageGet(long available);
}
