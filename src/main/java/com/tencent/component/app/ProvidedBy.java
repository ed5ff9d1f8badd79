/*
 * Runtime annotation naming the ServiceProvider class that supplies the annotated type.
 */
package com.tencent.component.app;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProvidedBy {
    /**
     * Runtime retention lets reflection read this class.
     */
    Class<? extends ServiceProvider<?>> value();
}
