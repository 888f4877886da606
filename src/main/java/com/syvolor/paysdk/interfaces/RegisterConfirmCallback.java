/*
 * Returns a Bitmap with a code string on success, or an error string on failure.
 */
package com.syvolor.paysdk.interfaces;

import android.graphics.Bitmap;

import com.syvolor.common.IPublic;

public interface RegisterConfirmCallback extends IPublic {

    void onSucceed(Bitmap bitmap, String code);

    void onFailed(String error);
}
