/*
 * Implements IDAO on the MyBatis session template and registers as bean commDAO. Most methods pass
 * the statement id and parameter straight to the template. count and sequence unwrap one value
 * from a row map. select pages when its parameter map holds a Page under customPage. selectSQL and
 * querySQL run raw SQL text through FW_CONFIG.FW_SELECT_SQL. The paged select runs two queries:
 * the page itself, then a count that wraps the statement's bound SQL.
 */
package cn.draridex.framework.dao;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.dao.mapper.SQLModel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.executor.parameter.DefaultParameterHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSession;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.orm.ibatis3.SqlSessionCallback;
import org.springframework.orm.ibatis3.support.SqlSessionDaoSupport;
import org.springframework.stereotype.Repository;

/**
 * 通过MyBatis执行mapper语句的DAO
 */
@Repository("commDAO")
public class CommDAO extends SqlSessionDaoSupport implements IDAO {

	/** 执行任意SQL的语句，SQL以参数sql传入 */
	private static final String SELECT_SQL = "FW_CONFIG.FW_SELECT_SQL";

	/** 参数Map中以此键传入的Page使select分页并带回总行数 */
	public static final String CUSTOM_PAGE = "customPage";

	@Override
	public Connection getConnection() throws AppException {
		// DataSourceUtils returns the connection bound to the current Spring transaction when
		// there is one, otherwise a new one.
		return DataSourceUtils.getConnection(getDataSource());
	}

	@Override
	public Long count(String statement, Object entity) throws AppException {
		Object value = getSqlSessionTemplate().selectOne(statement, entity);
		// The statement may return a row map; its first value in iteration order is used, so
		// {CNT=5} gives 5.
		if (value instanceof Map) {
			value = ((Map<?, ?>) value).isEmpty() ? null : ((Map<?, ?>) value).values().iterator().next();
		}
		// Null or an empty map gives 0. The value's string form must parse as a long, so "5.0"
		// throws NumberFormatException.
		return value == null ? Long.valueOf(0) : Long.valueOf(value.toString());
	}

	/**
	 * 分页查询：取本页的行，并统计语句的总行数写入page
	 */
	@Override
	public <T> List<T> select(final String statement, final Object entity, Class<T> type, final Page<T> page) throws AppException {
		// Reads at most pageSize rows, starting page.getFirst() rows in.
		List<T> rows = getSqlSessionTemplate().selectList(statement, entity, new RowBounds(page.getFirst(), page.getPageSize()));
		page.setTotalCount(getSqlSessionTemplate().execute(new SqlSessionCallback<Long>() {
			public Long doInSqlSession(SqlSession sqlSession) throws SQLException {
				// Resolves the statement again to get its SQL for this parameter, with the dynamic
				// parts already applied.
				MappedStatement ms = getSqlSessionFactory().getConfiguration().getMappedStatement(statement);
				BoundSql boundSql = ms.getBoundSql(entity);
				// Wrapping the statement as a subquery counts any select shape; t_count names the
				// derived table.
				PreparedStatement ps = sqlSession.getConnection().prepareStatement(
						"select count(1) from (" + boundSql.getSql() + ") t_count");
				try {
					// Binds the same parameters as the page query so the placeholders match.
					new DefaultParameterHandler(ms, entity, boundSql).setParameters(ps);
					ResultSet rs = ps.executeQuery();
					// A count query returns exactly one row, so next() is called without checking.
					rs.next();
					return rs.getLong(1);
				} finally {
					// Closing the statement in finally also closes its result set, as JDBC
					// requires.
					ps.close();
				}
			}
		}));
		// The page ends up holding both the rows and the total count.
		page.setResult(rows);
		return rows;
	}

	@Override
	public <T> List<T> selectListType(String statement, Object entity) throws AppException {
		return getSqlSessionTemplate().selectList(statement, entity);
	}

	@Override
	public <T> T selectOneType(String statement, Object entity) throws AppException {
		return getSqlSessionTemplate().selectOne(statement, entity);
	}

	@Override
	public String sequence(String statement) throws AppException {
		Object value = getSqlSessionTemplate().selectOne(statement, null);
		if (value instanceof Map) {
			// Uses the first value of the returned row map, e.g. {NEXTVAL=42} gives 42.
			value = ((Map<?, ?>) value).values().iterator().next();
		}
		// String.valueOf turns a null result into "null".
		return String.valueOf(value);
	}

	/**
	 * 参数Map中带customPage（Page）时分页查询
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> List<T> select(String statement, Object entity) throws AppException {
		// A map such as {customPage: page, name: "x"} goes to the paged select with a null type;
		// type plays no part in that method.
		if (entity instanceof Map && ((Map<?, ?>) entity).get(CUSTOM_PAGE) instanceof Page) {
			return select(statement, entity, null, (Page<T>) ((Map<?, ?>) entity).get(CUSTOM_PAGE));
		}
		return getSqlSessionTemplate().selectList(statement, entity);
	}

	@Override
	public <T> T selectOne(String statement, Object entity) throws AppException {
		return getSqlSessionTemplate().selectOne(statement, entity);
	}

	@Override
	public int insert(String statement, Object entity) throws AppException {
		return getSqlSessionTemplate().insert(statement, entity);
	}

	@Override
	public int delete(String statement, Object entity) throws AppException {
		return getSqlSessionTemplate().delete(statement, entity);
	}

	@Override
	public int update(String statement, Object entity) throws AppException {
		return getSqlSessionTemplate().update(statement, entity);
	}

	@Override
	public <T> List<T> selectSQL(SQLModel sqlModel) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>(2);
		// Only the SQL text is passed, under key sql, to the shared FW_SELECT_SQL statement.
		params.put("sql", sqlModel.getSql());
		return getSqlSessionTemplate().selectList(SELECT_SQL, params);
	}

	/**
	 * 执行SQL，各列的值转为字符串
	 */
	@Override
	public List<Map<String, String>> querySQL(String sql) throws AppException {
		// Column names are kept; non-null values go through String.valueOf, so BigDecimal 12.50
		// becomes "12.50", and null stays null.
		List<Map<String, Object>> rows = selectSQL(new SQLModel(sql));
		List<Map<String, String>> result = new ArrayList<Map<String, String>>(rows.size());
		for (Map<String, Object> row : rows) {
			Map<String, String> strRow = new HashMap<String, String>(row.size() * 2);
			for (Map.Entry<String, Object> entry : row.entrySet()) {
				strRow.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
			}
			result.add(strRow);
		}
		return result;
	}

	@Override
	public <T> int batchInsert(final String statement, final List<T> params) throws AppException {
		// Runs every insert within one session callback and returns the sum of the per-row counts;
		// an empty list gives 0.
		return getSqlSessionTemplate().execute(new SqlSessionCallback<Integer>() {
			public Integer doInSqlSession(SqlSession sqlSession) {
				int count = 0;
				for (T param : params) {
					count += sqlSession.insert(statement, param);
				}
				return count;
			}
		});
	}
}
