/*
 * Runs raw SQL through Spring's JdbcTemplate for grid paging, row counts, configured queries and
 * dynamic dictionaries. withWhere appends the DynDictWhere's SQL condition, and binder fills that
 * condition's ? placeholders from its columns, so both must receive the same where. Configured
 * statements are looked up by code through ConfUtil before they run.
 */
package cn.draridex.framework.dao;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDataSourceDAO;
import cn.draridex.framework.service.tags.GltService;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.Util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;

/**
 * 以JDBC取表格分页数据、行数、SQL配置（FW_QUERYSQL）的查询结果及动态字典；DynDictWhere的条件接在语句后，
 * 其各列按序号绑定到条件的?
 */
public class JDBCPageDAO implements IDataSourceDAO {

	@Autowired
	protected JdbcTemplate jdbcTemplate;

	/**
	 * start为起始行号（从1开始），limit为行数；各行为各列值的字符串
	 */
	@Override
	public List<String[]> getData(String sql, int start, int limit) throws AppException {
		return getData(sql, null, start, limit);
	}

	@Override
	public List<String[]> getData(String sql, DynDictWhere where, int start, int limit) throws AppException {
		// Two rownum layers select the window: the inner keeps rows numbered below start+limit,
		// and the outer keeps those numbered from start. For example, start 21 with limit 10
		// returns rows 21 to 30.
		String paged = "select * from (select row_.*, rownum rownum_ from (" + withWhere(sql, where)
				+ ") row_ where rownum < " + (start + limit) + ") where rownum_ >= " + start;
		return jdbcTemplate.query(paged, binder(where), new RowMapper<String[]>() {
			public String[] mapRow(ResultSet rs, int rowNum) throws SQLException {
				// 末列为rownum_
				String[] row = new String[rs.getMetaData().getColumnCount() - 1];
				for (int i = 0; i < row.length; i++) {
					// getString reads every column as text regardless of its SQL type.
					row[i] = rs.getString(i + 1);
				}
				return row;
			}
		});
	}

	@Override
	public Long getCount(String sql) throws AppException {
		return getCount(sql, null);
	}

	@Override
	public Long getCount(String sql, DynDictWhere where) throws AppException {
		// Counting over the same wrapped query and bound values keeps the total consistent with
		// what getData pages through.
		List<Long> count = jdbcTemplate.query("select count(1) from (" + withWhere(sql, where) + ") t_count",
				binder(where), new RowMapper<Long>() {
					public Long mapRow(ResultSet rs, int rowNum) throws SQLException {
						return rs.getLong(1);
					}
				});
		// A count query yields exactly one row, so its first element is the total.
		return count.get(0);
	}

	/**
	 * SQL配置code的语句，where非空时接为其条件
	 */
	@Override
	public List<Map<String, Object>> getQuerySQLResult(String code, String where) throws AppException {
		String sql = ConfUtil.getSqlConf(code);
		// The where text is appended verbatim after " where ", so the configured SQL must not
		// already contain its own where clause.
		return getQuerySQLResult(Util.isEmpty(where) ? sql : sql + " where " + where);
	}

	@Override
	public List<Map<String, Object>> getQuerySQLResult(String querySQL) throws AppException {
		return jdbcTemplate.queryForList(querySQL);
	}

	/**
	 * 动态字典code（SQL配置）在条件where下的字典项；条件为1=2时为null
	 */
	@Override
	public Map<String, Map<String, String>> getDynDict(String code, String where) throws AppException {
		if (Util.isEmpty(code)) {
			return null;
		}
		String sql = ConfUtil.getSqlConf(code);
		if (!Util.isEmpty(where)) {
			// When GltService.isNeedQuery returns false, the database is skipped and null is
			// returned, which callers must tell apart from an empty map.
			if (!GltService.isNeedQuery(where)) {
				return null;
			}
			sql = sql + " where " + where;
		}
		return getDynDict(sql);
	}

	@Override
	public Map<String, Map<String, String>> getDynDict(String code, DynDictWhere where) throws AppException {
		if (Util.isEmpty(code)) {
			return null;
		}
		// Here the condition is parameterized: the same where is appended by withWhere and bound
		// by binder inside dict.
		return dict(withWhere(ConfUtil.getSqlConf(code), where), where);
	}

	/**
	 * 执行字典语句：代码（AAA102列）->该行各列值的字符串
	 */
	@Override
	public Map<String, Map<String, String>> getDynDict(String sql) throws AppException {
		return dict(sql, null);
	}

	private Map<String, Map<String, String>> dict(String sql, DynDictWhere where) {
		final Map<String, Map<String, String>> dict = new LinkedHashMap<String, Map<String, String>>();
		jdbcTemplate.query(sql, binder(where), new RowCallbackHandler() {
			public void processRow(ResultSet rs) throws SQLException {
				Map<String, String> item = new LinkedHashMap<String, String>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					// Labels are upper-cased so the AAA102 lookup works whatever case the driver
					// reports.
					item.put(rs.getMetaData().getColumnLabel(i).toUpperCase(), rs.getString(i));
				}
				// Items are keyed by their AAA102 value in query order. A later row with the same
				// code replaces the earlier item but keeps its original position in the
				// LinkedHashMap.
				dict.put(item.get("AAA102"), item);
			}
		});
		return dict;
	}

	private static String withWhere(String sql, DynDictWhere where) {
		return where == null ? sql : sql + " where " + where.getSqlWhere();
	}

	/** 按各列的序号绑定条件的? */
	private static PreparedStatementSetter binder(final DynDictWhere where) {
		return new PreparedStatementSetter() {
			public void setValues(PreparedStatement ps) throws SQLException {
				if (where != null) {
					for (DynDictWhereColumn column : where.getCloumnList()) {
						// Each column supplies its own index, so the indexes must match the order
						// of ? in getSqlWhere. Values pass through getBindValue to gain their
						// wildcards.
						ps.setString(column.getIndex(), column.getBindValue());
					}
				}
			}
		};
	}
}
