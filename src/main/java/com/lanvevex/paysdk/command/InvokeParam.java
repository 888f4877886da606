/*
 * Request holder that carries a Context and an ICommandHandler alongside the params and flag from
 * InvokeArgs, with each setter returning this so calls can be chained.
 */
package com.lanvevex.paysdk.command;

import android.content.Context;

import com.lanvevex.common.IPublic;

/**
 * 调度器请求结构体，用于调用业务接口
 *
 */
public class InvokeParam extends InvokeArgs<InvokeParam> implements IPublic {

    private Context mContext;
    private ICommandHandler mCommandHandler;

    /**
     * Returns a fresh instance with context, handler and params null and flag zero.
     */
    public static InvokeParam Create(){
        return new InvokeParam();
    }

    public InvokeParam setContext(Context context) {
        this.mContext = context;
        return this;
    }

    public Context getContext(){
        return this.mContext;
    }

    public InvokeParam setCommandHandler(ICommandHandler commandHandler) {
        this.mCommandHandler = commandHandler;
        return this;
    }

    public ICommandHandler getCommandHandler(){
        return this.mCommandHandler;
    }
}
