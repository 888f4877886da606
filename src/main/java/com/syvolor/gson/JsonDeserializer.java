/*
 * Custom conversion from a JSON element to T, with a context for nested parts.
 */
package com.syvolor.gson;

import java.lang.reflect.Type;

public interface JsonDeserializer<T> {

    public abstract T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException;
}
