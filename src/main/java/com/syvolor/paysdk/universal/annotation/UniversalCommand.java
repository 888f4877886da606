/*
 * Class-level annotation naming a command, such as "fetchPriceList" below; name defaults to empty
 * and is readable at runtime.
 */
package com.syvolor.paysdk.universal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface UniversalCommand {
    String name() default "";
}
