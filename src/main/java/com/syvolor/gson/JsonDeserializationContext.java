/*
 * Lets a custom deserializer convert a nested JSON element to a type.
 */
package com.syvolor.gson;

import java.lang.reflect.Type;

public interface JsonDeserializationContext {

    public abstract <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;
}
