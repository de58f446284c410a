package cn.draridex.framework.comm.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 业务注解，主要描述一个系统操作入口
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Action {

	/**
	 * 业务名称
	 */
	String name() default "";
	
	/**
	 * 中文名称
	 */
	String zhName() default "";
	
}
