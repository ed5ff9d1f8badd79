/*
 * Marks a source element with a string value; the compiler discards the mark after compiling.
 */
package com.tencent.component.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CheckList {
	String value();
}
