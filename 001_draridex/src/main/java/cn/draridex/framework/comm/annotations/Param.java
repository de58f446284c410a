/*
 * Marks a field with a name and rules for its value: length bounds, decimal scale, format,
 * dictionary and a non-null flag; zero and empty strings are the defaults.
 */
package cn.draridex.framework.comm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Param {

	String name() default "" ;

	/**
	 * 最大长度
	 */
	int maxLength() default 0;

	/**
	 * 最小长度
	 */
	int minLength() default 0;

	
	/**
	 * 数字时小数点数
	 */
	int scale()  default 0;
	
	String dataFormat() default "";

	/**
	 * 程序字典
	 */
	String dict() default "" ;

	boolean notNull() default false; //非空区分
	
}
