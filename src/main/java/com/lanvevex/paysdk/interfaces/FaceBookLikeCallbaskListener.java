package com.syvolor.paysdk.interfaces;

import com.syvolor.common.IPublic;

public interface FaceBookLikeCallbaskListener extends IPublic{

    /**
     * Every outcome, success or not, is reported as one int code.
     */
    void onFaceBookLikeCallBack(int code);
}
