/*
 * Request to the data service. It carries a node and business type, the SQL text and its kind,
 * optional paging, positional params and a dynamic-dictionary where object. All fields are plain
 * properties that start null.
 */
package cn.draridex.framework.comm.dto.ws;

import cn.draridex.framework.dao.DynDictWhere;

import java.io.Serializable;

/**
 * 数据服务的请求：业务类型（见ISqlDTOParam）、SQL及其类型、分页、参数
 */
public class SqlDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nodeId;

	private String busiType;

	/** select、count、selectOne、insert、update、delete、process */
	private String sqlType;

	private String sql;

	/**
	 * Integer rather than int, so a request without paging leaves both paging fields null instead
	 * of 0.
	 */
	private Integer startPage;

	private Integer pageSize;

	private Object[] params;

	private DynDictWhere whereVO;

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getBusiType() {
		return busiType;
	}

	public void setBusiType(String busiType) {
		this.busiType = busiType;
	}

	public String getSqlType() {
		return sqlType;
	}

	public void setSqlType(String sqlType) {
		this.sqlType = sqlType;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public Integer getStartPage() {
		return startPage;
	}

	public void setStartPage(Integer startPage) {
		this.startPage = startPage;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public Object[] getParams() {
		return params;
	}

	public void setParams(Object[] params) {
		this.params = params;
	}

	public DynDictWhere getWhereVO() {
		return whereVO;
	}

	public void setWhereVO(DynDictWhere whereVO) {
		this.whereVO = whereVO;
	}
}
