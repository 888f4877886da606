/*
 * Result contract for a buoy visibility command: success carries no data, and failure may carry an
 * error message marked @Optional.
 */
package com.syvolor.paysdk.universal.inteface;

import com.lanvevex.common.IPublic;
import com.syvolor.paysdk.universal.annotation.CommandMeta;
import com.syvolor.paysdk.universal.annotation.Optional;

public interface BuoyVisibilityInterface extends IPublic {

    @CommandMeta(name = "succeed", label = "0")
    public void onSucceed();

    /**
     * @param msg   錯誤訊息
     */

    @CommandMeta(name = "failed", label = "1")
    public void onFailed(@Optional String msg);

}
