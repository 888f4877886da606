/*
 * Reports unzip progress as progress and count, and a result code separately.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

public interface UnzipCallbackListener extends IPublic {

    void onResultCallback(int code);

    void onProgressCallback(int progress,int count);
}
