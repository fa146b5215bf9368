/*
 * Marks a field or method at runtime with a view id and a View visibility constant.
 */
package org.seldario.annotation.view;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 设置view显隐注解
 * 
 * 
 */
@Target({ ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewVisibility {
	int id();

	// Defaults to View.GONE, which hides the view and also frees its layout space.
	int invisible() default View.GONE;
}
