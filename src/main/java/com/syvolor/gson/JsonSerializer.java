/*
 * Custom conversion of a value of type T into a JSON element.
 */
package com.syvolor.gson;

import java.lang.reflect.Type;

public interface JsonSerializer<T> {

    public abstract JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
