/*
 * Reports a boolean result, or an error string through a separate method.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

public interface CheckFbBindInfoCallbackListener extends IPublic {

    void resultcallback(boolean flag);
    void errcallback(String err);
}
