/*
 * Result contract for opening a subscription page: success returns the subscriber id and sku id as
 * strings, and failure an optional message.
 */
package com.syvolor.paysdk.universal.inteface;

import com.lanvevex.common.IPublic;
import com.syvolor.paysdk.universal.annotation.CommandMeta;
import com.syvolor.paysdk.universal.annotation.ParamDefault;
import com.syvolor.paysdk.universal.annotation.Optional;

public interface OpenSubscriptionPageInterface extends IPublic {
    @CommandMeta(name = "failed", label = "1")
    void onFailed(@Optional String errorMsg);

    @CommandMeta(name = "succeed", label = "0")
    void onSucceed(@ParamDefault(value = "subscriber_id") String subscriberId, @ParamDefault(value = "skuid") String skuid);
}
