/*
 * Gives a parameter the key under "params" from which CommandInvoker reads its argument; name has
 * no default.
 */
package com.syvolor.paysdk.universal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface ParamName {
    String name();
}
