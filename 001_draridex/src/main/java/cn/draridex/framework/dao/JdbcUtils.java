/*
 * Turns a MyBatis mapped statement into a JdbcSql that plain JDBC can run, caching one per
 * statement ID, then binds parameters and maps result rows. Conversion renders the statement twice
 * with a probe parameter map: once with every value as a marker and once with every value null. If
 * the two renderings differ beyond the markers, the SQL depends on parameter values and is
 * rejected. Markers locate the ${} parts, which are split out for poplate$Param, while #{}
 * parameters become ? bound in order by getPreparedStatement.
 */
package cn.draridex.framework.dao;

import cn.draridex.framework.comm.cache.IJdbcSqlCache;
import cn.draridex.framework.comm.cache.JdbcSqlCacheManager;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.util.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.StatementType;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;

/**
 * 将mapper语句转为可直接以JDBC执行的JdbcSql，并执行绑定参数、读取结果等JDBC操作
 */
public class JdbcUtils {

	/** ${参数}在解析时的占位标记 */
	private static final Pattern MARK = Pattern.compile("\uE000([^\uE001]*)\uE001");

	/**
	 * 取语句的JdbcSql，优先取缓存
	 */
	public static JdbcSql getJdbcSql(SqlSessionFactory sqlSessionFactory, String statement) {
		// Sets up the cache manager before reading. A missing entry is converted and stored, so
		// later calls with the same ID skip parsing, and invalid results are stored as well.
		JdbcSqlCacheManager.initialize();
		IJdbcSqlCache cache = JdbcSqlCacheManager.getJdbcSqlCache();
		JdbcSql jdbcSql = cache.get(statement);
		if (jdbcSql == null) {
			// An unknown statement ID fails here, before anything is put into the cache.
			if (!sqlSessionFactory.getConfiguration().hasStatement(statement)) {
				throw new AppException("找不到对应的mapperId: " + statement);
			}
			jdbcSql = convertMappedStatementToJdbcSql(sqlSessionFactory.getConfiguration().getMappedStatement(statement));
			cache.put(statement, jdbcSql);
		}
		return jdbcSql;
	}

	/**
	 * 配置中的全部语句，key为完整语句ID（命名空间.ID）
	 */
	public static Map<String, MappedStatement> getMappedStatementsMap(Configuration configuration) {
		Map<String, MappedStatement> statements = new HashMap<String, MappedStatement>();
		for (Object o : configuration.getMappedStatements()) {
			// Only MappedStatement entries are kept; anything else in the collection is skipped.
			if (o instanceof MappedStatement) {
				statements.put(((MappedStatement) o).getId(), (MappedStatement) o);
			}
		}
		return statements;
	}

	/**
	 * 解析语句：#{}换为?并记下参数名，${}拆分SQL；含动态标签（随参数变化）或为存储过程时为INVALID_JDBC_SQL
	 */
	public static JdbcSql convertMappedStatementToJdbcSql(MappedStatement ms) {
		if (ms.getStatementType() == StatementType.CALLABLE) {
			return JdbcSql.INVALID_JDBC_SQL;
		}
		BoundSql marked;
		BoundSql empty;
		try {
			// Any runtime failure while rendering with the probe values means the statement cannot
			// be converted.
			marked = ms.getSqlSource().getBoundSql(new ProbeParameter(true));
			empty = ms.getSqlSource().getBoundSql(new ProbeParameter(false));
		} catch (RuntimeException e) {
			return JdbcSql.INVALID_JDBC_SQL;
		}
		String sql = marked.getSql();
		List<String> boundNames = propertyNames(marked);
		// If a dynamic tag treated the two probes differently, the SQL text or the #{} list would
		// differ. Replacing each marker with null recreates what the null probe renders, so
		// equality shows the SQL shape does not depend on values. For example, a = ${x} renders as
		// a = null in both.
		if (!MARK.matcher(sql).replaceAll("null").equals(empty.getSql()) || !boundNames.equals(propertyNames(empty))) {
			return JdbcSql.INVALID_JDBC_SQL;
		}
		List<String> splited = new ArrayList<String>();
		StringBuilder plain = new StringBuilder();
		Matcher m = MARK.matcher(sql);
		int last = 0;
		// The text before each marker goes at an even index and the parameter name at the
		// following odd index. For example, select * from ${t} where id=? gives [select * from ,
		// t, where id=?].
		while (m.find()) {
			splited.add(sql.substring(last, m.start()));
			splited.add(m.group(1));
			plain.append(sql, last, m.start());
			last = m.end();
		}
		// The split list stays empty when the SQL has no ${} markers.
		if (!splited.isEmpty()) {
			splited.add(sql.substring(last));
		}
		// plain is the SQL with every ${} part removed.
		plain.append(sql.substring(last));
		return new JdbcSql(plain.toString(), boundNames, splited);
	}

	private static List<String> propertyNames(BoundSql boundSql) {
		List<String> names = new ArrayList<String>(boundSql.getParameterMappings().size());
		for (ParameterMapping pm : boundSql.getParameterMappings()) {
			names.add(pm.getProperty());
		}
		return names;
	}

	/**
	 * 解析时的参数：任何参数名取值都为其占位标记，或都为null（此时${}显示为null）
	 */
	private static class ProbeParameter extends HashMap<String, Object> {
		private static final long serialVersionUID = 1L;
		private final boolean marked;

		ProbeParameter(boolean marked) {
			this.marked = marked;
		}

		@Override
		public Object get(Object key) {
			// Wrapping the key in markers shows in the rendered SQL exactly where, and under which
			// name, each ${} was substituted.
			return marked ? "\uE000" + key + "\uE001" : null;
		}

		@Override
		public boolean containsKey(Object key) {
			// Reporting every key as present stops rendering from treating any parameter as
			// missing.
			return true;
		}
	}

	/**
	 * 以参数值填充按${}拆分的SQL（偶数位为SQL，奇数位为参数名）
	 */
	public static String poplate$Param(List<String> sqlSplitedBy$Param, Map<?, ?> params) {
		StringBuilder sql = new StringBuilder();
		for (int i = 0; i < sqlSplitedBy$Param.size(); i++) {
			// A missing or null value inserts nothing into the SQL text.
			if (i % 2 == 0) {
				sql.append(sqlSplitedBy$Param.get(i));
			} else {
				Object value = paramValue(params, sqlSplitedBy$Param.get(i));
				sql.append(value == null ? "" : value);
			}
		}
		return sql.toString();
	}

	public static PreparedStatement getPreparedStatement(Connection conn, String sql) throws SQLException {
		return conn.prepareStatement(sql);
	}

	/**
	 * 预编译JdbcSql并绑定参数；参数为列表时逐行绑定并加入批处理
	 */
	public static PreparedStatement getPreparedStatement(Connection conn, JdbcSql jdbcSql, Object params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(jdbcSql.getSql(params));
		// A List is treated as batch rows: each element is bound and added to the batch, so the
		// caller must run executeBatch rather than execute.
		if (params instanceof List) {
			for (Object row : (List<?>) params) {
				bind(ps, jdbcSql, row);
				ps.addBatch();
			}
		} else {
			bind(ps, jdbcSql, params);
		}
		return ps;
	}

	private static void bind(PreparedStatement ps, JdbcSql jdbcSql, Object params) throws SQLException {
		List<String> names = jdbcSql.getBoundParamNameList();
		// Null or a single simple value is bound as is to every ?, and any other object becomes a
		// map through Util.beanToMap. For example, params 5 with names [id, id] binds 5 twice.
		Map<?, ?> values = params == null || isSimpleValue(params) ? null : Util.beanToMap(params);
		for (int i = 0; i < names.size(); i++) {
			Object value = values == null ? params : paramValue(values, names.get(i));
			// A plain java.util.Date becomes a Timestamp, so setObject gets a JDBC type that keeps
			// the time part.
			if (value instanceof Date && !(value instanceof java.sql.Date || value instanceof Timestamp)) {
				value = new Timestamp(((Date) value).getTime());
			}
			ps.setObject(i + 1, value);
		}
	}

	static boolean isSimpleValue(Object o) {
		return o instanceof String || o instanceof Number || o instanceof Date || o instanceof Boolean;
	}

	/**
	 * 取参数值，参数名不区分大小写
	 */
	private static Object paramValue(Map<?, ?> params, String name) {
		if (params == null) {
			return null;
		}
		// An exact key wins; otherwise the first key that matches ignoring case, in the map's
		// iteration order, is used.
		if (params.containsKey(name)) {
			return params.get(name);
		}
		for (Map.Entry<?, ?> entry : params.entrySet()) {
			if (name.equalsIgnoreCase(String.valueOf(entry.getKey()))) {
				return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * 读取结果集：type为Map时每行为列名到值的HashMap；为简单类型时取第一列；否则按列名（不区分大小写）填充bean
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> getResultSet(Class<?> type, ResultSet rs) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		int columns = meta.getColumnCount();
		List<T> rows = new ArrayList<T>();
		while (rs.next()) {
			// String and Number or Date targets read only column 1. Every other type reads all
			// columns by label into one map per row.
			if (type == String.class) {
				rows.add((T) rs.getString(1));
			} else if (Number.class.isAssignableFrom(type) || type == Date.class) {
				rows.add((T) Util.typeConvert(type, rs.getObject(1)));
			} else {
				Map<String, Object> row = new HashMap<String, Object>(columns * 2);
				for (int i = 1; i <= columns; i++) {
					row.put(meta.getColumnLabel(i), rs.getObject(i));
				}
				if (Map.class.isAssignableFrom(type)) {
					rows.add((T) row);
				} else {
					try {
						// Non-map types need a no-argument constructor and are filled from the row
						// map by Util.map2bean.
						rows.add((T) Util.map2bean(row, type.newInstance(), true));
					} catch (InstantiationException e) {
						throw new AppException(type.getName() + "不能实例化", e);
					} catch (IllegalAccessException e) {
						throw new AppException(type.getName() + "不能实例化", e);
					}
				}
			}
		}
		return rows;
	}

}
