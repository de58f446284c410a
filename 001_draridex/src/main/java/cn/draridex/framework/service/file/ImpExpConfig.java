/*
 * Holds one import/export definition as loaded by ImpExpAbstract.getExpImpConfig: header and list
 * SQL texts, per-part column descriptors in renders, and the column-to-dictionary map. The fields
 * are plain serializable values with getters and setters, and nothing is validated here.
 */
package cn.draridex.framework.service.file;

import java.io.Serializable;
import java.sql.Types;
import java.util.Map;

/**
 * 导入导出配置（FW_IMPEXP、FW_IMPEXP_COL）：单头（hash）SQL、列表SQL、各部分的列及字典
 */
public class ImpExpConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 列的数据类型及其SQL类型
	 */
	public enum Type {
		/**
		 * sqlType gives the java.sql.Types code for each column type; for example NUMBER maps to
		 * Types.NUMERIC.
		 */
		STRING(Types.VARCHAR), NUMBER(Types.NUMERIC), DATE(Types.DATE);

		public final int sqlType;

		Type(int sqlType) {
			this.sqlType = sqlType;
		}
	}

	/** 各部分的列，下标为部分（0单头，1列表）：name（字段）、title、type（Type）、dict */
	public Map<String, Object>[][] renders;

	private String id;

	/** 单头SQL：导出时为查询（条件接在其后），导入时为insert，参数写作#{名称} */
	private String[] hashSqlStr;

	/** 列表SQL：导出时为查询（条件接在其后），导入时首条为每行的insert */
	private String[] sqlStr;

	/** 有字典的列：字段名->字典名 */
	private Map<String, String> dictInfo;

	/** 文件类型（扩展名，如.xls） */
	private String fileType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String[] getHashSqlStr() {
		return hashSqlStr;
	}

	public void setHashSqlStr(String[] hashSqlStr) {
		this.hashSqlStr = hashSqlStr;
	}

	public String[] getSqlStr() {
		return sqlStr;
	}

	public void setSqlStr(String[] sqlStr) {
		this.sqlStr = sqlStr;
	}

	public Map<String, String> getDictInfo() {
		return dictInfo;
	}

	public void setDictInfo(Map<String, String> dictInfo) {
		this.dictInfo = dictInfo;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
}
