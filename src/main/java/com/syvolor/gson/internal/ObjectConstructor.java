/*
 * A no-argument factory: construct returns a value of type T.
 */
package com.syvolor.gson.internal;

public interface ObjectConstructor<T> {

    public abstract T construct();
}
