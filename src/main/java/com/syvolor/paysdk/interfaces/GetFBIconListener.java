/*
 * Delivers an icon URL on completion, or an error string on failure.
 */
package com.syvolor.paysdk.interfaces;

import com.syvolor.common.IPublic;

public interface GetFBIconListener extends IPublic {

    void onCompleted(String iconUrl);

    void onFailed(String error);
}
