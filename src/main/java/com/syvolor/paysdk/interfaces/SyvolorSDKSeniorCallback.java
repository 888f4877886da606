package com.syvolor.paysdk.interfaces;

import com.syvolor.common.IPublic;
import com.syvolor.paysdk.model.SyvolorSDKResult;

/**
 * 此回调可监听事件
 *
 */

public interface SyvolorSDKSeniorCallback extends IPublic {
    /**
     * 具体调用接口后的返回结果
     * @param syvolorSDKResult 事件返回结果
     */
    void onResult(SyvolorSDKResult syvolorSDKResult);

}
