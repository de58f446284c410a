/*
 * Runs statements registered in the MyBatis session factory, either through the MyBatis session
 * template (selectListType, selectOneType, insert) or by fetching the parsed SQL from
 * JdbcUtils.getJdbcSql and executing a PreparedStatement on the session's own connection. Each
 * mapper-backed JDBC path first rejects statements whose lookup returns JdbcSql.INVALID_JDBC_SQL,
 * then does its work inside a SqlSessionCallback so the template supplies the connection, and
 * closes the statement in a finally block. count and sequence build on select and require exactly
 * one row with exactly one column, while selectOne allows zero or one row. selectSQL and querySQL
 * skip the mapper lookup and prepare the given SQL text directly.
 */
package cn.draridex.framework.dao;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.dao.mapper.SQLModel;
import cn.draridex.framework.util.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.orm.ibatis3.SqlSessionCallback;
import org.springframework.orm.ibatis3.support.SqlSessionDaoSupport;
import org.springframework.stereotype.Repository;

@Repository("jdbcDAO")
public class JdbcDAO extends SqlSessionDaoSupport implements IDAO {
	private static final Logger LOGGER = LoggerFactory.getLogger(JdbcDAO.class);

	/**
	 * DataSourceUtils returns the connection bound to the current Spring transaction when one is
	 * active, otherwise a new one from the DataSource.
	 */
	public Connection getConnection() throws AppException {
		return DataSourceUtils.getConnection(this.getDataSource());
	}

	/**
	 * 执行 select count(**)表达式　语句
	 * 　count(**)只能作为唯一一列返回
	 */
	public Long count(String statement, Object entity) throws AppException {
		// 判断是否绑定了参数,若非绑定参数模式则异常
		JdbcSql jdbcSql = JdbcUtils.getJdbcSql(this.getSqlSessionFactory(), statement);
		// JdbcSql does not override equals, so this is a reference check against the shared
		// sentinel constant that JdbcUtils returns for statements it cannot turn into plain JDBC
		// SQL.
		if (JdbcSql.INVALID_JDBC_SQL.equals(jdbcSql)) {
			throw new AppException("JdbcDAO 不支持带标签的Mapper");
		}
		// Rows come back as maps keyed by column, so the checks below can count both rows and
		// columns.
		List<Map<String, Object>> list = select(statement, entity);

		// 校验返回行数
		if (list == null || list.size() == 0) {
			throw new AppException("方法count没有返回任何记录");
		}
		if (list.size() > 1) {
			throw new AppException("方法count返回" + list.size() + "行记录");
		}
		// The value is taken by position from values(), so exactly one column is required; with
		// two columns the map's iteration order would decide which value is returned.
		if (list.get(0).values().size() != 1) {
			throw new AppException("方法count返回" + list.get(0).values().size() + "列记录");
		}
		// The value goes through toString so any numeric column type works, e.g. a BigDecimal 42
		// becomes "42" and then 42L.
		return Long.valueOf(list.get(0).values().toArray()[0].toString());
	}

	/**
	 * 调用指定的SQL,查询符合给定类型的列表
	 */
	public <T> List<T> selectListType(final String statement, final Object entity) throws AppException {
		// execute logs the statement name and rewraps anything thrown, including the AppException
		// below, as an AppException prefixed "DAO异常:".
		return this.execute(statement, new ISqlCallbak<List<T>>() {
			public List<T> doSql() throws SQLException {
				List<T> rs = getSqlSessionTemplate().selectList(statement, entity, Environment.getRowBounds());
				if (rs == null) {
					return rs;
				}

				// 返回结果达到NO_ROW_BOUNDS行时报异常
				if (rs.size() == Integer.parseInt(Environment.NO_ROW_BOUNDS)) {
					String msg = "SQL:" + statement + "查询结果已达到" + Environment.NO_ROW_BOUNDS + "最大行数限制!";
					LOGGER.warn(msg);
					throw new AppException(msg);
				}
				return rs;

			}
		});
	}

	/**
	 * 最多前面一行，若在N>1行，则报异常
	 */
	public <T> T selectOneType(final String statement, final Object entity) throws AppException {
		return this.execute(statement, new ISqlCallbak<T>() {
			public T doSql() throws SQLException {
				// RowBounds(0, 2) reads at most two rows, which is enough to tell one row from
				// several without reading the whole result.
				List<T> rs = getSqlSessionTemplate().selectList(statement, entity, new RowBounds(0, 2));
				if (rs == null) {
					return null;
				}
				if (rs.size() == 1) {
					return rs.get(0);
				}
				if (rs.size() > 1) {
					String msg = "使用selectOneType获取一行数据（或null)，但查出了: " + rs.size() + "行";
					LOGGER.warn(msg);
					throw new AppException(msg);
				}
				// Reached only when the list is empty, so no match yields null.
				return null;
			}
		});
	}

	public String sequence(String statement) throws AppException {
		// 判断是否绑定了参数,若非绑定参数模式则异常
		JdbcSql jdbcSql = JdbcUtils.getJdbcSql(this.getSqlSessionFactory(), statement);
		if (JdbcSql.INVALID_JDBC_SQL.equals(jdbcSql)) {
			throw new AppException("JdbcDAO 不支持带标签的Mapper");
		}
		// Passes no parameter, so the statement must not depend on #{} or ${} values.
		List<Map<String, Object>> list = select(statement, null);

		// 校验返回行数
		if (list == null || list.size() == 0) {
			throw new AppException("方法sequence没有返回任何记录");
		}
		if (list.size() > 1) {
			throw new AppException("方法sequence返回" + list.size() + "行记录");
		}
		if (list.get(0).values().size() != 1) {
			throw new AppException("方法sequence返回" + list.get(0).values().size() + "列记录");
		}

		Object sequence = list.get(0).values().toArray()[0];
		String value = "";

		// A null column value leaves value empty and is returned as is, without raising an error.
		if (sequence != null) {
			if (sequence instanceof Long) {
				value = String.valueOf(sequence);
			} else {
				value = sequence.toString();
			}
		}
		// The trimmed text "-1" is treated as a failed nextval, so " -1 " also throws.
		if ("-1".equals(value.trim())) {
			throw new AppException("sequence nextval error!");
		}

		return value;
	}

	public List<Map<String, Object>> select(String statement, Object entity) throws AppException {
		// The class of Collections.EMPTY_MAP is passed as the row type so JdbcUtils.getResultSet
		// builds map rows; the cast below is unchecked and depends on that.
		List<? extends Map> resp = this.select(statement, Collections.EMPTY_MAP.getClass(), entity);

		return (List<Map<String, Object>>) (List) resp; // 强制类型转换
	}

	/**
	 * Paged variant: fills the ${} values from entity, appends paging through
	 * Util.getPaginationSql using page's number and size, then binds the #{} values.
	 */
	public <T> List<T> select(final String statement, final Object entity, final Class<T> type, final Page<T> page)
			throws AppException {
		// 判断是否绑定了参数,若非绑定参数模式则异常
		final JdbcSql jdbcSql = JdbcUtils.getJdbcSql(this.getSqlSessionFactory(), statement);
		if (JdbcSql.INVALID_JDBC_SQL.equals(jdbcSql)) {
			throw new AppException("JdbcDAO 不支持带标签的Mapper");
		}

		return this.getSqlSessionTemplate().execute(new SqlSessionCallback<List<T>>() {
			public List<T> doInSqlSession(SqlSession sqlSession) throws SQLException {
				PreparedStatement ps = null;

				try {
					Connection conn = sqlSession.getConnection();

					// The cached JdbcSql keeps the template; getSql returns a new string with the
					// ${} values spliced in.
					String sql = jdbcSql.getSql(entity);

					// 追加sql分页条件
					sql = Util.getPaginationSql(sql, page.getPageNo(), page.getPageSize());

					// 分页sql另建JdbcSql，不改缓存中的语句
					ps = JdbcUtils.getPreparedStatement(conn, new JdbcSql(sql, jdbcSql.getBoundParamNameList(), null), entity);

					ResultSet rs = ps.executeQuery();

					List<T> rowList = JdbcUtils.getResultSet(type, rs);

					return rowList;
				} catch (Exception e) {
					// Any failure, including an AppException raised by getSql, is turned into an
					// SQLException because that is the only checked exception doInSqlSession
					// declares.
					throw new SQLException(e.getLocalizedMessage(), e);
				} finally {
					// ps stays null when the failure happened before preparation, so there is
					// nothing to close.
					if (ps != null) {
						if (!ps.isClosed()) {
							ps.close();
						}
					}
				}
			}
		});
	}

	public <T> List<T> select(final String statement, final Class<T> type, final Object entity) throws AppException {
		// 判断是否绑定了参数,若非绑定参数模式则异常
		final JdbcSql jdbcSql = JdbcUtils.getJdbcSql(this.getSqlSessionFactory(), statement);
		if (JdbcSql.INVALID_JDBC_SQL.equals(jdbcSql)) {
			throw new AppException("JdbcDAO 不支持带标签的Mapper");
		}

		return this.getSqlSessionTemplate().execute(new SqlSessionCallback<List<T>>() {
			public List<T> doInSqlSession(SqlSession sqlSession) throws SQLException {
				PreparedStatement ps = null;

				try {
					Connection conn = sqlSession.getConnection();

					// Unlike update, the entity is passed as is, without Util.convertParams.
					ps = JdbcUtils.getPreparedStatement(conn, jdbcSql, entity);

					ResultSet rs = ps.executeQuery();

					List<T> rowList = JdbcUtils.getResultSet(type, rs);

					return rowList;
				} catch (Exception e) {
					throw new SQLException(e.getLocalizedMessage(), e);
				} finally {
					if (ps != null) {
						if (!ps.isClosed()) {
							ps.close();
						}
					}
				}
			}
		});

	}

	public Map<String, Object> selectOne(String statement, Object entity) throws AppException {
		return this.selectOne(statement, Collections.EMPTY_MAP.getClass(), entity);
	}

	/**
	 * Unlike selectOneType, this reads every matching row before checking the count: zero rows
	 * give null, one gives the row, more throw.
	 */
	public <T> T selectOne(String statement, Class<T> type, Object entity) throws AppException {
		List<T> rs = this.select(statement, type, entity);

		final String msg;
		if (rs == null) {
			return null;
		}
		if (rs.size() == 1) {
			return rs.get(0);
		}
		if (rs.size() > 1) {
			msg = "使用selectOne获取一行数据（或null)，但查出了: " + rs.size() + "行";
			LOGGER.warn(msg);
			throw new AppException(msg);
		}
		return null; // rs.size() == 0
	}

	/**
	 * Delete and update share one path: any statement that getJdbcSql can parse is run with
	 * executeUpdate.
	 */
	public int delete(String statement, final Object entity) throws AppException {
		return this.update(statement, entity);
	}

	public int update(final String statement, final Object entity) throws AppException {
		// 判断是否绑定了参数,若非绑定参数模式则异常
		final JdbcSql jdbcSql = JdbcUtils.getJdbcSql(this.getSqlSessionFactory(), statement);
		if (JdbcSql.INVALID_JDBC_SQL.equals(jdbcSql)) {
			throw new AppException("JdbcDAO 不支持带标签的Mapper");
		}
		// 参数转换
		final Object inParams = entity instanceof Map ? Util.convertParams((Map) entity) : entity;

		return this.getSqlSessionTemplate().execute(new SqlSessionCallback<Integer>() {
			public Integer doInSqlSession(SqlSession sqlSession) throws SQLException {
				// The statement is prepared outside the try block, so if preparation fails there
				// is no statement to close.
				PreparedStatement ps = JdbcUtils.getPreparedStatement(sqlSession.getConnection(), jdbcSql,
						inParams);
				try {
					// Returns the driver's affected-row count.
					int rtn = ps.executeUpdate();
					return rtn;
				} finally {
					ps.close();
				}
			}
		});

	}

	public List<Map<String, Object>> selectSQL(SQLModel sqlModel) throws AppException {
		// The SQL text is prepared as given, with no mapper lookup and no parameter binding.
		final String finalSql = sqlModel.getSql();

		return this.getSqlSessionTemplate()
				.execute(new SqlSessionCallback<List<Map<String, Object>>>() {
					public List<Map<String, Object>> doInSqlSession(SqlSession sqlSession) throws SQLException {
						PreparedStatement ps = null;

						try {
							Connection conn = sqlSession.getConnection();

							ps = JdbcUtils.getPreparedStatement(conn, finalSql);

							ResultSet rs = ps.executeQuery();
							List<Map<String, Object>> rowList = JdbcUtils.getResultSet(Collections.EMPTY_MAP.getClass(), rs);

							return rowList;
						} catch (Exception e) {
							throw new SQLException(e.getLocalizedMessage(), e);
						} finally {
							if (ps != null) {
								if (!ps.isClosed()) {
									ps.close();
								}
							}
						}
					}
				});

	}

	public <T> List<T> selectSQL(final Class<T> type, SQLModel sqlModel) throws AppException {
		final String finalSql = sqlModel.getSql();

		// Same flow as the map version, but JdbcUtils.getResultSet maps each row to the given
		// type.
		return this.getSqlSessionTemplate().execute(new SqlSessionCallback<List<T>>() {
			public List<T> doInSqlSession(SqlSession sqlSession) throws SQLException {
				PreparedStatement ps = null;
				try {
					Connection conn = sqlSession.getConnection();

					ps = JdbcUtils.getPreparedStatement(conn, finalSql);

					ResultSet rs = ps.executeQuery();
					List<T> rowList = JdbcUtils.getResultSet(type, rs);

					return rowList;
				} catch (Exception e) {
					throw new SQLException(e.getLocalizedMessage(), e);
				} finally {
					if (ps != null) {
						if (!ps.isClosed()) {
							ps.close();
						}
					}
				}
			}
		});

	}

	public List<Map<String, String>> querySQL(String sql) throws AppException {
		final String finalSql = sql;

		return this.getSqlSessionTemplate()
				.execute(new SqlSessionCallback<List<Map<String, String>>>() {
					public List<Map<String, String>> doInSqlSession(SqlSession sqlSession) throws SQLException {
						PreparedStatement ps = null;

						try {
							Connection conn = sqlSession.getConnection();

							ps = JdbcUtils.getPreparedStatement(conn, finalSql);

							ResultSet rs = ps.executeQuery();

							// Rows are built as maps through the same row-type argument and
							// assigned to the declared list type without conversion.
							List<Map<String, String>> rowList = JdbcUtils.getResultSet(Collections.EMPTY_MAP.getClass(), rs);

							// The statement is closed early; the isClosed check in finally keeps
							// it from being closed a second time.
							ps.close();
							return rowList;
						} catch (Exception e) {
							throw new SQLException(e.getLocalizedMessage(), e);
						} finally {
							if (ps != null) {
								if (!ps.isClosed()) {
									ps.close();
								}
							}
						}
					}
				});

	}

	public <T> List<T> querySQL(final Class<T> type, String sql) throws AppException {
		final String finalSql = sql;

		return this.getSqlSessionTemplate().execute(new SqlSessionCallback<List<T>>() {
			public List<T> doInSqlSession(SqlSession sqlSession) throws SQLException {
				PreparedStatement ps = null;
				try {
					Connection conn = sqlSession.getConnection();

					ps = JdbcUtils.getPreparedStatement(conn, finalSql);

					ResultSet rs = ps.executeQuery();
					List<T> rowList = JdbcUtils.getResultSet(type, rs);
					ps.close();

					return rowList;
				} catch (Exception e) {
					throw new SQLException(e.getLocalizedMessage(), e);
				} finally {
					if (ps != null) {
						if (!ps.isClosed()) {
							ps.close();
						}
					}
				}
			}
		});

	}

	public <T> int batchInsert(final String statement, final List<T> params) throws AppException {
		// 判断是否绑定了参数
		final JdbcSql jdbcSql = JdbcUtils.getJdbcSql(this.getSqlSessionFactory(), statement);
		if (JdbcSql.INVALID_JDBC_SQL.equals(jdbcSql)) {
			throw new AppException("JdbcDAO 不支持带标签的Mapper");
		}

		// 判断是否还有标签,若有,则异常说明批量插入时无法支持带标签的mapper
		if (jdbcSql.has$Param()) {
			throw new AppException("JdbcDAO 批量功能不支持带${}的Mapper");
		}
		return this.getSqlSessionTemplate().execute(new SqlSessionCallback<Integer>() {
			public Integer doInSqlSession(SqlSession sqlSession) throws SQLException {
				Connection conn = sqlSession.getConnection();
				// The whole parameter list is given to getPreparedStatement, and the resulting
				// statement is run with executeBatch.
				PreparedStatement ps = JdbcUtils.getPreparedStatement(conn, jdbcSql, params);
				try {
					int[] results = ps.executeBatch();
					int sum = 0;
					for (int result : results) {
						// SUCCESS_NO_INFO means the row ran but the driver gave no count, so it
						// counts as 1; e.g. results [1, SUCCESS_NO_INFO, 0] sum to 2.
						sum += result == Statement.SUCCESS_NO_INFO ? 1 : result;
					}
					return sum;
				} finally {
					ps.close();
				}
			}
		});
	}

	/**
	 * Skips the INVALID_JDBC_SQL check because MyBatis runs the mapped statement itself, so mapper
	 * tags are allowed here.
	 */
	public int insert(final String statement, final Object entity) throws AppException {
		// 参数转换
		final Object inParams = entity instanceof Map ? Util.convertParams((Map) entity) : entity;

		return this.execute(statement, new ISqlCallbak<Integer>() {
			public Integer doSql() throws SQLException {
				return getSqlSessionTemplate().insert(statement, inParams);
			}
		});
	}

	/**
	 * Catches Throwable, so errors are also wrapped; the original message goes into the new
	 * message and the original exception is kept as the cause.
	 */
	private <T> T execute(String statement, ISqlCallbak<T> action) throws AppException {
		try {
			LOGGER.info("执行SQL:" + statement);
			return action.doSql();
		} catch (Throwable e) {
			throw new AppException("DAO异常:" + e.getMessage(), e);
		}
	}
}
