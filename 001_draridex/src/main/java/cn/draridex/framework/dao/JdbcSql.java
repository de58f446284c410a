/*
 * Holds one mapper statement after parsing: the SQL text, the names bound to #{} placeholders,
 * and, when ${} is present, a list in which SQL fragments alternate with ${} names. getSql splices
 * the ${} values from a Map, a bean, or the first element of a List; isSqlBatchSupported checks
 * that every batch element gives the same value for each ${} name. Both lists are wrapped as
 * unmodifiable when the object is built, while sql can still be replaced through setSql.
 */
package cn.draridex.framework.dao;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.util.Util;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 当前JdbcSql是根据Mapper.xml中的SQL进行解析,packageName/mapName/sql
 * 
 * 对${},#{},进行了二次解析,<br/> 目前可支持, 1. Mapper中<b>无标签</b>的正常简单SQL<br/>
 * 2. Mapper中支持<b>#{参数名}</b>的带邦定参数的SQL<br/>
 * 
 * 其中参数可以是bean,MAP,或者是List<MAP>
 * 
 * 3. Mapper中支持<b>${参数名}</b>的带标签的SQL<br/> 当前持动态SQL，但要求${参数名称}相同的列（可以是Map,bean或List<Map>)
 * 
 * MAP以字段名称为key,其值映射为SQL中的占位符
 * 
 * 
 */
public class JdbcSql {
	private String sql;

	private List<String> boundParamNameList; // 当前所有的邦定参数名称
	private List<String> sqlSplitedBy$Param; // 根据${}拆分后的SQL 若无${},则为空列表(该值是二次解析后的SQL)

	/**
	 * An empty SQL string with empty lists; JdbcDAO compares against this exact instance.
	 */
	public static final JdbcSql INVALID_JDBC_SQL = new JdbcSql("", Collections.EMPTY_LIST, Collections.EMPTY_LIST);

	/**
	 * 根据${},#{}二次解析后的JdbcSql
	 * 
	 * @param sql
	 *            不含${},#{}的SQL
	 * @param boundParamNameList
	 *            当前邦定的参数名称列表
	 * @param sqlSplitedBy$Param
	 *            当前根据${}二次解析后的SQL列表
	 */
	public JdbcSql(String sql, List<String> boundParamNameList, List<String> sqlSplitedBy$Param) {
		super();
		this.sql = sql;
		// Null lists become empty lists, so hasBoundParam and has$Param never see null.
		this.boundParamNameList = Collections.unmodifiableList(boundParamNameList == null ? Collections.EMPTY_LIST : boundParamNameList);
		this.sqlSplitedBy$Param = Collections.unmodifiableList(sqlSplitedBy$Param == null ? Collections.EMPTY_LIST : sqlSplitedBy$Param);
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getSql(Object inParams) {
		// With no ${} parts, or with no parameters, the stored sql is returned unchanged.
		if (!has$Param()) {
			return sql;
		}
		if (inParams == null) {
			return sql;
		}

		/**
		 * 拼接sql的映射参数，支持map、bean、list
		 */
		if (inParams instanceof Map) {
			return JdbcUtils.poplate$Param(this.sqlSplitedBy$Param, (Map) inParams);
		} else if (inParams instanceof List) {
			// A List takes its ${} values from its first element only, and an empty list throws
			// IndexOutOfBoundsException from get(0); isSqlBatchSupported is what checks that the
			// other elements agree.
			return JdbcUtils.poplate$Param(this.sqlSplitedBy$Param, Util.beanToMap(((List) inParams).get(0)));
		} else if (!JdbcUtils.isSimpleValue(inParams)) {
			// Any other object is read as a bean through Util.beanToMap; values that
			// JdbcUtils.isSimpleValue accepts are rejected.
			return JdbcUtils.poplate$Param(this.sqlSplitedBy$Param, Util.beanToMap(inParams));
		} else {
			throw new AppException("非法的参数类型: " + inParams.getClass().getName());
		}
	}

	public List<String> getBoundParamNameList() {
		return boundParamNameList;
	}

	public List<String> getSqlSplitedBy$Param() {
		return sqlSplitedBy$Param;
	}

	public boolean hasBoundParam() {
		if (boundParamNameList.size() != 0) {
			return true;
		}
		return false;
	}

	public boolean has$Param() {
		if (sqlSplitedBy$Param.size() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 用于判断当前JdbcSql 是否支持Statement.executeBatch()的批量处理，即SQL 是否等价，允许取值不同，但动态变量$的取值须相同
	 */
	public <T> boolean isSqlBatchSupported(List<T> params) {
		Map paramMap;
		// Odd indexes hold ${} names, e.g. in ["select * from ", "tab", " where a=?"] only index
		// 1, "tab", is checked.
		for (int i = 0, n = sqlSplitedBy$Param.size(); i < n; i++) {
			if (i % 2 == 0) { // 原SQL也会按参数顺利切分成SQL列表,奇数为参数名,偶数为sql
				continue;
			}
			String paramName = sqlSplitedBy$Param.get(i);

			// 统计参数值数量
			Set set = new HashSet<>();
			for (T param : params) {
				paramMap = null;
				if (param instanceof Map) {
					paramMap = (Map) param;
				} else {
					paramMap = Util.beanToMap(param);
				}
				set.add(paramMap.get(paramName));
				if (set.size() > 1) {
					return false; // sql中的$参数出现了2个以上取值，无法实现batch
				}
			}
		}

		// Also reached when there are no ${} parts or params is empty.
		return true;
	}

}
