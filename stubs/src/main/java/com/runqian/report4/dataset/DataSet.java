/*
 * Stand-in (stubs/): the commercial report engine com.runqian.report4 is served by no registry.
 * Only the members the project calls are here: a named data set of columns and rows.
 */
package com.runqian.report4.dataset;

import java.util.ArrayList;
import java.util.List;

/**
 * A report data set: column names and rows of values in column order.
 */
public class DataSet {

	private final String name;

	private final List<String> colNames = new ArrayList<String>();

	private final List<Object[]> rows = new ArrayList<Object[]>();

	public DataSet(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addCol(String colName) {
		colNames.add(colName);
	}

	public int getColCount() {
		return colNames.size();
	}

	public String getColName(int index) {
		return colNames.get(index);
	}

	public void addRow(Object[] values) {
		rows.add(values);
	}

	public int getRowCount() {
		return rows.size();
	}

	public Object[] getRow(int index) {
		return rows.get(index);
	}
}
