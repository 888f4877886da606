/*
 * Marks the public method that CommandInvoker.findInvokableMethod picks; runtime retention lets
 * isAnnotationPresent see it.
 */
package com.syvolor.paysdk.universal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface CommandMethod {
}
