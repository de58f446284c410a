/*
 * Holds a SQL WHERE fragment and its list of condition columns; the default fragment " 1=1 " is
 * always true, so further conditions can follow it with AND.
 */
package cn.draridex.framework.dao;

import java.util.ArrayList;
import java.util.List;

public class DynDictWhere {
	protected String sqlWhere=" 1=1 ";
	protected List<DynDictWhereColumn> cloumnList=new ArrayList<DynDictWhereColumn>();
	public DynDictWhere(){}
	public DynDictWhere(String sqlWhere,List<DynDictWhereColumn> cloumnList){
		this.sqlWhere=sqlWhere;
		this.cloumnList=cloumnList;
	}
	public String getSqlWhere() {
		return sqlWhere;
	}
	public void setSqlWhere(String sqlWhere) {
		this.sqlWhere = sqlWhere;
	}

	public List<DynDictWhereColumn> getCloumnList() {
		return cloumnList;
	}
	public void setCloumnList(List<DynDictWhereColumn> cloumnList) {
		this.cloumnList = cloumnList;
	}
	/**
	 * Adds to whatever list is current, so after setCloumnList the caller's list is changed in
	 * place, and a null list makes this throw NullPointerException.
	 */
	public void setCloumn(DynDictWhereColumn column){
		cloumnList.add(column);
	}
	
}
