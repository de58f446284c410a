package cn.draridex.framework.comm.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 属性对应关系
 */
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Mapper {

	/**	
	 * 写成json的格式（不含最外层大括号），注意键值对得分双引号,如"field_1":{"uo":"000"}字段名下为key，内容为具体值 
	 */
	String vo() default "";
	
	/**
	 * 用户自定义类型
	 */
	String uo() default "";
	
	/**
	 * 是否映射子对象
	 */
	boolean autoMap() default true;
	
	
	/**
	 * vo至uo对应，默认为false为uo至vo的对应关系
	 */
	boolean reverse() default false;
	
}
