package com.syvolor.paysdk.interfaces;

import com.syvolor.common.IPublic;

public interface CMCallbackListener extends IPublic{

    /**
     * Delivers one boolean flag named isCM; this interface has no error path.
     */
    void CMCallback(boolean isCM);
}
