/*
 * Lets a custom serializer turn nested objects into JSON elements, optionally with an explicit
 * type.
 */
package com.syvolor.gson;

import java.lang.reflect.Type;

public interface JsonSerializationContext {

    public abstract JsonElement serialize(Object src);

    public abstract JsonElement serialize(Object src, Type typeOfSrc);
}
