package com.syvolor.paysdk.interfaces;

import com.syvolor.common.IPublic;

/**
 * 获取设备存储可用空间监听组件
 *
 */
public interface GetDeviceStorageListener extends IPublic {
    /**
     * 监听获取设备存储可用空间完成时调用
     *
     * @param deviceStorage 设备存储可用空间
     */
    void onStorageGet(long deviceStorage);
}
