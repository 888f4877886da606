/*
 * Result contract for fetching a price list. Success returns the items as a JSONArray under
 * itemList, and failure reports a @Cached code, an optional message and a @Sensitive exception.
 */
package com.syvolor.paysdk.universal.inteface;

import com.lanvevex.common.IPublic;
import com.syvolor.paysdk.universal.annotation.Cached;
import com.syvolor.paysdk.universal.annotation.CommandMeta;
import com.syvolor.paysdk.universal.annotation.ParamDefault;
import com.syvolor.paysdk.universal.annotation.Optional;
import com.syvolor.paysdk.universal.annotation.Sensitive;

import org.json.JSONArray;

public interface FetchPriceListCallback extends IPublic {
    @CommandMeta(name = "failed", label = "1")
    void onGetPriceListFail(@Cached int code, @Optional String errMsg, @Sensitive Exception e);

    @CommandMeta(name = "succeed", label = "0")
    void onGetPriceListSuccess(@ParamDefault(value = "itemList") JSONArray jArray);
}
