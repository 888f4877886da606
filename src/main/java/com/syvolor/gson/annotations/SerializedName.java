/*
 * Field annotation kept at runtime and carrying one string value; it has no default, so every use
 * must supply it.
 */
package com.syvolor.gson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({
    ElementType.FIELD
})
public @interface SerializedName {

    public abstract String value();
}
