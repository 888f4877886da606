/*
 * Receives an outcome as one GamiSDKResult, which is read through its typed keys such as CODE and
 * MSG.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;
import com.lanvevex.paysdk.model.GamiSDKResult;

public interface GamiSDKSeniorCallback extends IPublic {

    void onResult(GamiSDKResult gamiSDKResult);
}
