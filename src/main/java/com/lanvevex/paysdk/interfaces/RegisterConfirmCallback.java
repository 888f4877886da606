/*
 * Register-confirm outcome: a Bitmap with a uid on success, or a result string on failure.
 */
package com.lanvevex.paysdk.interfaces;

import android.graphics.Bitmap;

import com.lanvevex.common.IPublic;

public interface RegisterConfirmCallback extends IPublic{

    void onSucceed(Bitmap bitmap, String uid);

    void onFailed(String result);
}
