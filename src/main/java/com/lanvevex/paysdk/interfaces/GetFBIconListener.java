/*
 * Gives an FB icon as a file path on completion, or an error message on failure.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

public interface GetFBIconListener extends IPublic {

    void onCompleted(String filePath);

    void onFailed(String errorMsg);

}
