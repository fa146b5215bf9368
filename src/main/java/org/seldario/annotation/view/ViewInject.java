/*
 * Marks a field, type or method at runtime with an int id, read through reflection.
 */
package org.seldario.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * View的注解，区别类和函数级别及field级别
 */
@Target({ ElementType.FIELD, ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	// Required on each of the three targets; there is no default.
	int id();
}
