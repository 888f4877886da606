/*
 * Maps a reflected field to the name it gets in JSON.
 */
package com.syvolor.gson;

import java.lang.reflect.Field;

public interface FieldNamingStrategy {

    public String translateName(Field f);
}
