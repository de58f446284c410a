/*
 * Holds one dictionary as public data: parallel arrays of column names and per-column dictionary
 * codes, a key column index, and rows of string cells.
 */
package cn.draridex.framework.service.bigdict;

import java.io.Serializable;

/**
 * 一个大字典：列名（含字典列的显示列_DIC_列名）、各列所用字典、主键列序号、数据行
 */
public class DictEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 列名，字典列的显示列排在后面 */
	public String[] columns;

	/** 各列所用的AA10字典，无字典的列为null */
	public String[] colDict;

	/** 主键列序号 */
	public int keyColIndex;

	/** 数据行，每行与columns等长 */
	public String[][] datas;
}
