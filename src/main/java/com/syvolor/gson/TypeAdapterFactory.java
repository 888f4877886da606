/*
 * Produces a type adapter for a requested type token, given the Gson instance.
 */
package com.syvolor.gson;

import com.syvolor.gson.reflect.TypeToken;

public interface TypeAdapterFactory {

    public abstract <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
