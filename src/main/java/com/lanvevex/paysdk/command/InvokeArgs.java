/*
 * Generic base for argument holders built by chained calls: T is the subclass, so setParams and
 * setFlag return it for further calls.
 */
package com.lanvevex.paysdk.command;

import com.lanvevex.common.IPublic;

public class InvokeArgs<T extends InvokeArgs> implements IPublic{

    Object[] mParams;
    int flag;

    public InvokeArgs(){}

    public T setParams(Object... mParams) {
        this.mParams = mParams;
        return (T)this;
    }

    public int getFlag() {
        return flag;
    }

    public T setFlag(int flag) {
        this.flag = flag;
        return (T)this;
    }

    public Object[] getParams(){
        return this.mParams;
    }

    public Object getParam(int index){
        // Throws if params were never set or index is out of range.
        return this.getParams()[index];
    }
}
