package com.tencent.component.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks types and methods that belong to the library's public surface.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Public {
}
