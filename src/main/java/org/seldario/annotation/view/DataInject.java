/*
 * Marks a field or method at runtime with an int id, read through reflection.
 */
package org.seldario.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据注入注解，区别函数级和field级注解
 */
@Target({ ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface DataInject {
	// Required; there is no default value.
	int id();
}
