/*
 * Field annotation kept at runtime, with two separate flags, serialize and deserialize, each true
 * unless set to false, so a bare use enables both.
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
public @interface Expose {

    public abstract boolean serialize() default true;

    public abstract boolean deserialize() default true;
}
