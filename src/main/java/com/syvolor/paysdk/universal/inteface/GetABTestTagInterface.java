/*
 * Result contract for reading an A/B test tag: a JSONObject under abtest_tag on success, and an
 * optional message on failure.
 */
package com.syvolor.paysdk.universal.inteface;

import com.lanvevex.common.IPublic;
import com.syvolor.paysdk.universal.annotation.CommandMeta;
import com.syvolor.paysdk.universal.annotation.ParamDefault;
import com.syvolor.paysdk.universal.annotation.Optional;

import org.json.JSONObject;

public interface GetABTestTagInterface extends IPublic {
    @CommandMeta(name = "failed", label = "1")
    void onFailed(@Optional String errMsg);

    @CommandMeta(name = "succeed", label = "0")
    void onSucceed(@ParamDefault(value = "abtest_tag") JSONObject object);
}
