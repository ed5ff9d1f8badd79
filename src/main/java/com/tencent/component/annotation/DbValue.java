package com.tencent.component.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to define a field in database.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbValue {
	/**
	 * Kept at runtime on fields so reflection can read it; unset fields read false.
	 */
	boolean value() default false;
}
