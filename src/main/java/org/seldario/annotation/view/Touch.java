/*
 * Marks a method at runtime with a view id, for code that reads it by reflection.
 */
package org.seldario.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 触摸事件的注解
 * 
 * 
 */
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Touch {
	// Required; there is no default value.
	int id();
}
