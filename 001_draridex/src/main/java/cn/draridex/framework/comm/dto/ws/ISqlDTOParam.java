/*
 * Wraps an enum of request kinds, each holding its own constant name. getName returns that name
 * upper-cased, which for every constant listed equals the name unchanged.
 */
package cn.draridex.framework.comm.dto.ws;

/**
 * 参数类型枚举
 * 
 */
public class ISqlDTOParam {

	public enum SqlDTOParam {
		/** 数据列表对象 */
		GLT("GLT"),
		/** 数据字典 */
		DICT("DICT"),
		/** sql语句 */
		SQL("SQL"),
		/** GT对象 */
		GT("GT"),
		/** 导入 */
		IMPORT("IMPORT"),
		/** exportlist */
		EXPORT_LIST("EXPORT_LIST"),
		/** hashData */
		EXPORT_HASHDATA("EXPORT_HASHDATA");

		private final String name;

		SqlDTOParam(String name) {
			this.name = name;
		}

		public String getName() {
			return this.name.toUpperCase();
		}
	}
}
