/*
 * Groups several Mapper annotations so one class or method can carry more than one mapping.
 */
package cn.draridex.framework.comm.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 属性对应关系
 */
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Mappers {
	
	Mapper[] value() default {};

}
