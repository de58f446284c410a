/*
 * Serializable carrier whose public fields other code sets and reads directly, with no validation
 * and no defaults beyond Java's own.
 */
package cn.draridex.framework.service.entities;

import java.io.Serializable;
import java.util.Map;

/**
 * 大字典信息，由应用的IBigDictProvider给出：列名、主键列序号、取数SQL（按列名顺序选列）；
 * 字典名和各列的字典（列名->AA10字典）由本地存储字典服务填入
 */
public class BigDictInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String dictName;

	public String[] columns;

	public int keyColIndex;

	public String selectSql4I;

	public Map<String, String> colDict;
}
