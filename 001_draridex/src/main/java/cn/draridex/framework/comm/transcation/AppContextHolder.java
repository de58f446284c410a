/*
 * Keeps a data source id per thread in a ThreadLocal. Each thread sees only its own value, and
 * clearCustomerType removes it so a pooled thread does not carry the id into its next task.
 */
package cn.draridex.framework.comm.transcation;

/**
 * 当前线程使用的数据源标识（ds、ds1..ds5），未设置时使用默认数据源ds
 */
public class AppContextHolder {

	private static final ThreadLocal<String> CONTEXT_HOLDER = new ThreadLocal<String>();

	public static void setCustomerType(String customerType) {
		CONTEXT_HOLDER.set(customerType);
	}

	public static String getCustomerType() {
		return CONTEXT_HOLDER.get();
	}

	public static void clearCustomerType() {
		CONTEXT_HOLDER.remove();
	}
}
