/*
 * Holds one grid definition as built by GltService.getGlt: id, data source, base query, attribute
 * string and ordered column maps. getFields and getDict derive fresh views from the columns on
 * each call.
 */
package cn.draridex.framework.service.tags;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 多记录表（表格）配置（FW_GLT、FW_GLT_COL）：ID、数据源、不含where的查询语句、属性串及各列
 */
public class Glt implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	/** 数据源标识（ds、ds1..ds5），空时为当前数据源 */
	private String dsId;

	private String selectStr;

	/** "key=value;key2=value2"形式的属性，以Util.searchByKey读取 */
	private String attr;

	/** 各列：FIELD、TITLE、WIDTH、ALIGN、DICT、EXPORT、SUBTOTAL，与查询语句的列按顺序对应 */
	private List<Map<String, String>> columns = new ArrayList<Map<String, String>>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDsId() {
		return dsId;
	}

	public void setDsId(String dsId) {
		this.dsId = dsId;
	}

	public String getSelectStr() {
		return selectStr;
	}

	public void setSelectStr(String selectStr) {
		this.selectStr = selectStr;
	}

	public String getAttr() {
		return attr;
	}

	public void setAttr(String attr) {
		this.attr = attr;
	}

	public List<Map<String, String>> getColumns() {
		return columns;
	}

	public void setColumns(List<Map<String, String>> columns) {
		this.columns = columns;
	}

	/**
	 * 各列字段名
	 */
	public String[] getFields() {
		String[] fields = new String[columns.size()];
		// Indexes follow column order, so fields[i] names the i-th value of a query row.
		for (int i = 0; i < fields.length; i++) {
			fields[i] = columns.get(i).get("FIELD");
		}
		return fields;
	}

	/**
	 * 有字典的列：字段名->字典名
	 */
	public Map<String, String> getDict() {
		Map<String, String> dict = new LinkedHashMap<String, String>();
		for (Map<String, String> col : columns) {
			// Missing or blank DICT entries are skipped, and the LinkedHashMap keeps column order.
			if (col.get("DICT") != null && col.get("DICT").trim().length() > 0) {
				dict.put(col.get("FIELD"), col.get("DICT").trim());
			}
		}
		return dict;
	}
}
