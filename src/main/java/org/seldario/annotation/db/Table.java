/*
 * Marks a class at runtime with the name of its database table.
 */
package org.seldario.annotation.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识数据库表的注解
 * 
 * 
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	// TableCheck.getTableName uses this text as given, in place of the class's simple name.
	String name();
}
