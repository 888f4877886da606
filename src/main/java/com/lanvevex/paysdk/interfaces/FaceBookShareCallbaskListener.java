/*
 * Single-method callback that delivers an integer result code for a share action.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

public interface FaceBookShareCallbaskListener extends IPublic{
    void onFaceBookShareCallBack(int code);
}
