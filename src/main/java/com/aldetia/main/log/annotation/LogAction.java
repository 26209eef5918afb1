/*
 * Marks a method whose calls are recorded as action logs; value names the action, desc optionally
 * adds detail.
 */
package com.aldetia.main.log.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 操作行为日志
 *
 */
@Target({ElementType.METHOD}) 
@Retention(RetentionPolicy.RUNTIME)
public @interface LogAction {

	String value();
	
	String desc() default "";
}
