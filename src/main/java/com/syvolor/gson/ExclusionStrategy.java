/*
 * Decides which fields and whole classes JSON conversion should skip.
 */
package com.syvolor.gson;

public interface ExclusionStrategy {

    public boolean shouldSkipField(FieldAttributes f);

    public boolean shouldSkipClass(Class<?> clazz);
}
