/*
 * Adds nothing to InvokeArgs; Create starts with null params and flag zero.
 */
package com.lanvevex.paysdk.command;

import com.lanvevex.common.IPublic;

/**
 * 调度器结构体，用于调度接口返回
 *
 */
public class InvokeResult extends InvokeArgs<InvokeResult> implements IPublic {

    public static InvokeResult Create(){
        return new InvokeResult();
    }
}
