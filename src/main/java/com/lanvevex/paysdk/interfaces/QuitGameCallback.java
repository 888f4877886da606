/*
 * Single callback, OnQuit, that takes no arguments and returns nothing.
 */
package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

public interface QuitGameCallback extends IPublic {

    /**
     * 退出游戏时，游戏自定义回调事件
     */
    void OnQuit();
}
