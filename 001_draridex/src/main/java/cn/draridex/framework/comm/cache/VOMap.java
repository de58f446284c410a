/*
 * Holds one class marked as a VO together with the name it is registered under.
 */
package cn.draridex.framework.comm.cache;

/**
 * 以@VO标注的类
 */
public class VOMap {

	/** @VO.name，未指定时为类名 */
	private String name;

	private Class<?> clazz;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
	}
}
