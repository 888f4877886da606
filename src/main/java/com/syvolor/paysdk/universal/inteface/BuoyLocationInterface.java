/*
 * Result contract for a buoy location query, given as width and height percentages on success.
 */
package com.syvolor.paysdk.universal.inteface;

import com.lanvevex.common.IPublic;
import com.syvolor.paysdk.universal.annotation.Cached;
import com.syvolor.paysdk.universal.annotation.CommandMeta;
import com.syvolor.paysdk.universal.annotation.ParamDefault;
import com.syvolor.paysdk.universal.annotation.Optional;

public interface BuoyLocationInterface extends IPublic {
    @CommandMeta(name = "succeed", label = "0")
    public void succeed(@ParamDefault(value = "wid_percent") double wid_percent, @ParamDefault(value = "height_percent") double height_percent);

    @CommandMeta(name = "failed", label = "1")
    public void failed(@Optional String errorMsg, @Cached String e);
}
