/*
 * Marks a field at runtime; GrapeDB and SqlInfo use the first field carrying it as the key column.
 */
package org.seldario.annotation.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识数据库主键的注解
 * 
 * 
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
	String name() default "";
}
