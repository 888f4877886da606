/*
 * Holds one public, settable static instance that callers use to run an abstract operation on a
 * JsonReader.
 */
package com.syvolor.gson.internal;

import com.syvolor.gson.stream.JsonReader;

import java.io.IOException;

public abstract class JsonReaderInternalAccess {

    public static JsonReaderInternalAccess INSTANCE;

    public abstract void promoteNameToValue(JsonReader reader)  throws IOException;
}
