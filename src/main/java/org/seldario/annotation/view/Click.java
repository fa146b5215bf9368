/*
 * Marks a method at runtime with a view id, for code that reads it by reflection.
 */
package org.seldario.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * click事件注解
 */
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Click {
	// No default, so each use must give an id.
	int id();
}
