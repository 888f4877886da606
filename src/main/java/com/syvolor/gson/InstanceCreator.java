/*
 * Supplies an object of type T for a requested reflective type.
 */
package com.syvolor.gson;

import java.lang.reflect.Type;

public interface InstanceCreator<T> {

    public T createInstance(Type type);
}
