/*
 * Runtime-retained method annotation naming a data source key, so it can be read by reflection
 * during calls; DS1 to DS5 are ready-made key values.
 */
package cn.draridex.framework.comm.transcation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DataSource {
	
	String DS1 = "ds1";
	String DS2 = "ds2";
	String DS3 = "ds3";
	String DS4 = "ds4";
	String DS5 = "ds5";
	
	String name();
}
