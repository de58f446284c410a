/*
 * Runs DAO calls on plain JDBC whenever JdbcUtils can turn a MyBatis statement id into a JdbcSql,
 * and hands them to the "commDAO" delegate when the lookup yields JdbcSql.INVALID_JDBC_SQL. Before
 * that, most methods pass a Map argument through Util.convertParams. JDBC work runs inside
 * SqlSessionTemplate.execute callbacks on the session's connection, closing the PreparedStatement
 * in finally. count and sequence reuse select and accept only one row of one column. The selectSQL
 * and querySQL methods skip the statement lookup and always run their text through JDBC, while
 * insert, delete, selectListType and selectOneType always delegate.
 */
package cn.draridex.framework.dao;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.dao.mapper.SQLModel;
import cn.draridex.framework.util.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.orm.ibatis3.SqlSessionCallback;
import org.springframework.orm.ibatis3.support.SqlSessionDaoSupport;
import org.springframework.stereotype.Repository;

@Repository(value = "fastDAO")
public class FastDAO extends SqlSessionDaoSupport implements IDAO {
	
	/**
	 * The field initializer runs during construction, so "commDAO" must be resolvable through
	 * Util.getBean then, and every fallback path uses this one instance.
	 */
	private final IDAO delegateMybatisDAO = Util.getBean("commDAO"); 

	private final static Logger LOGGER = LoggerFactory.getLogger(FastDAO.class);

	@Override
	public Connection getConnection() throws AppException {
		// DataSourceUtils reuses a connection already bound to the current Spring-managed
		// transaction and only obtains a new one from the data source otherwise.
		return  DataSourceUtils.getConnection(getDataSource());
	}

	
	@Override
	@SuppressWarnings("unchecked")
	public Long count(String statement, Object entity) throws AppException {
		// Only a Map is converted. Beans and null (null is never instanceof Map) are passed on
		// unchanged.
		Object inParams = entity instanceof Map ? Util
				.convertParams((Map<String, Object>) entity) : entity;

		// The statement id is looked up in the MyBatis configuration. The INVALID_JDBC_SQL
		// sentinel marks a statement with no JDBC form, which sends the call to the delegate.
		JdbcSql jdbcSql = JdbcUtils.getJdbcSql(getSqlSessionFactory(), statement);
		
		if( JdbcSql.INVALID_JDBC_SQL.equals(jdbcSql) ){
			return delegateMybatisDAO.count(statement, inParams);
		}		
		
		List<Map<String, Object>> list = this.select(statement, inParams);
		// The query must give exactly one row; zero rows and more than one row each throw, with
		// the row count in the message.
		if (list == null || list.size() == 0) {
			String msg = "方法count没有返回任何记录";
			throw new AppException(msg);
		} else {
			if (list.size() > 1) {
				String msg = "方法count返回" + list.size() + "行记录";
				throw new AppException(msg);
			} else {
				// The row map's value count is its column count, so a row such as {CNT=3, X=1} is
				// rejected.
				if (list.get(0).values().size() != 1) {
					String msg = "方法count返回" + list.get(0).values().size()
							+ "列记录";
					throw new AppException(msg);
				}
				// The single value is parsed from its text. For example, a row {CNT=42} yields
				// 42L, while a value whose text is not a plain integer, such as 42.5, makes
				// Long.valueOf throw NumberFormatException.
				return Long.valueOf(list.get(0).values().toArray()[0]
						.toString());
			}
		}
	}


	@Override
	public <T> List<T> selectListType(String statement, Object entity)
			throws AppException {
		Object inParams = entity instanceof Map ? Util
				.convertParams((Map<String, Object>) entity) : entity;

		// There is no JDBC path here; only the Map conversion happens before delegating.
		return delegateMybatisDAO.selectListType(statement, inParams);		
	}


	@Override
	@SuppressWarnings("unchecked")
	public <T> T selectOneType(String statement, Object entity)
		throws AppException {
            
            Object inParams = entity instanceof Map ? Util
                            .convertParams((Map<String, Object>) entity) : entity;
            
			return delegateMybatisDAO.selectOneType(statement, inParams);	
	}

	@Override
	@SuppressWarnings("unchecked")
	public String sequence(String statement) throws AppException {
		JdbcSql jdbcSql = JdbcUtils.getJdbcSql(getSqlSessionFactory(), statement);
		if( JdbcSql.INVALID_JDBC_SQL.equals(jdbcSql) ){
			return delegateMybatisDAO.sequence(statement);
		}
		// The sequence statement takes no parameters, so select receives null.
		List<Map<String, Object>> list = this.select(statement, null);
		if (list == null || list.size() == 0) {
			throw new AppException("方法sequence没有返回任何记录");
		} else {
			if (list.size() > 1) {
				throw new AppException("方法sequence返回" + list.size() + "行记录");
			} else {
				if (list.get(0).values().size() != 1) {
					throw new AppException(
							"方法sequence返回" + list.get(0).values().size()+ "列记录");
				}
				Object sequence = list.get(0).values().toArray()[0];
				String seqValue = "";
				// A null column value leaves seqValue as "". Both branches below give the value's
				// text, so Long 57 becomes "57".
				if(null != sequence){
					if(sequence instanceof Long){
						seqValue = String.valueOf(sequence);
					}else{
						seqValue = sequence.toString();
					}
				}
				// A value of -1, even with surrounding blanks, is treated as a failed fetch and
				// throws rather than being returned.
				if("-1".equals(seqValue.trim())){
					throw new AppException("sequence nextval error!");
				}
				return seqValue;
			}
		}
	}

	@Override
	@SuppressWarnings({ "unchecked" })
	public List<Map<String, Object>> select(final String statement,
			Object entity) throws AppException {
		// The variable is final so the anonymous callback can capture it.
		final Object inParams = entity instanceof Map ? Util
				.convertParams((Map<String, Object>) entity) : entity;

		JdbcSql jdbcSql = JdbcUtils.getJdbcSql(getSqlSessionFactory(), statement);
		
		if( JdbcSql.INVALID_JDBC_SQL.equals(jdbcSql) ){
			return delegateMybatisDAO.select(statement, inParams);
		}
		
		return getSqlSessionTemplate().execute(
				new SqlSessionCallback<List<Map<String, Object>>>() {
					@Override
					public List<Map<String, Object>> doInSqlSession(
							SqlSession sqlSession) throws SQLException {
						PreparedStatement ps = null;
						try {
							Connection conn = sqlSession.getConnection();
							// JdbcUtils builds the statement from jdbcSql and binds inParams into
							// it.
							ps = JdbcUtils.getPreparedStatement(conn,
									jdbcSql, inParams);
							ResultSet rs = ps.executeQuery();
							@SuppressWarnings("rawtypes")
							List<Map> rowList = JdbcUtils
									.getResultSet(Map.class, rs);

							List<Map<String, Object>> respList = new ArrayList<Map<String, Object>>(
									rowList.size());
							@SuppressWarnings("unchecked")
							List<Map<String, Object>> list = (List<Map<String, Object>>) (List<?>) rowList;
							respList.addAll(list);

							return respList;

						} catch (Exception e) {
							// Any failure is rewrapped as SQLException, keeping the cause, to fit
							// doInSqlSession's signature.
							throw new SQLException(e.getLocalizedMessage(), e);
						} finally {
							// The ResultSet is not closed separately, because by JDBC rules
							// closing its Statement closes it. The null check covers a failure
							// before the statement existed.
							if (ps != null && !ps.isClosed()) {
								ps.close();
							}
						}
					}
				});
	}

	/**
	 * Typed overload outside IDAO. The fallback converts the delegate's map rows to type as the
	 * JDBC path does: a simple type takes the row's value, a bean is filled by column name.
	 */
	@SuppressWarnings({ "unchecked" })
	public <T> List<T> select(final String statement, final Class<T> type,
			Object entity) throws AppException {
		final Object inParams = entity instanceof Map ? Util
				.convertParams((Map<String, Object>) entity) : entity;
		
		JdbcSql jdbcSql = JdbcUtils.getJdbcSql(getSqlSessionFactory(), statement);
		if( JdbcSql.INVALID_JDBC_SQL.equals(jdbcSql) ){
			List<T> rowList = new ArrayList<T>();
			// Delegate rows are converted only when a non-Map type is asked for. Non-Map rows, and
			// rows when type is a Map, are added with an unchecked cast.
			for (Object row : delegateMybatisDAO.select(statement, inParams)) {
				if (row instanceof Map && !Map.class.isAssignableFrom(type)) {
					Map<String, Object> map = (Map<String, Object>) row;
					// String, Number subtypes and Date take the first value the map's iterator
					// yields, or null for an empty row, so {ID=7} with Long.class goes through
					// Util.typeConvert(Long, 7). Any other type is instantiated through
					// BeanUtils.instantiateClass and filled by Util.map2bean.
					row = type == String.class || Number.class.isAssignableFrom(type) || type == Date.class
							? Util.typeConvert(type, map.isEmpty() ? null : map.values().iterator().next())
							: Util.map2bean(map, BeanUtils.instantiateClass(type), true);
				}
				rowList.add((T) row);
			}
			return rowList;
		}
			
		return getSqlSessionTemplate().execute(new SqlSessionCallback<List<T>>() {
			@Override
			public List<T> doInSqlSession(SqlSession sqlSession)
					throws SQLException {
				PreparedStatement ps = null;
				try {
					Connection conn = sqlSession.getConnection();
					ps = JdbcUtils.getPreparedStatement(conn,
							jdbcSql, inParams);
					ResultSet rs = ps.executeQuery();
					// JdbcUtils maps each ResultSet row to type.
					List<T> rowList = JdbcUtils.getResultSet(type, rs);
					return rowList;
				} catch (Exception e) {
					throw new SQLException(e.getLocalizedMessage(), e);
				} finally {
					if (ps != null && !ps.isClosed()) {
						ps.close();
					}
				}
			}
		});
	}

	/**
	 * page must be non-null. The fallback hands type and page on to the delegate.
	 */
	@Override
	@SuppressWarnings({ "unchecked" })
	public <T> List<T> select(final String statement, Object entity,
			final Class<T> type, final Page<T> page) throws AppException {
		final Object inParams = entity instanceof Map ? Util
				.convertParams((Map<String, Object>) entity) : entity;
		JdbcSql jdbcSql = JdbcUtils.getJdbcSql(getSqlSessionFactory(), statement);
		if( JdbcSql.INVALID_JDBC_SQL.equals(jdbcSql) ){
			return delegateMybatisDAO.select(statement, inParams, type, page);
		}
		
		return getSqlSessionTemplate().execute(new SqlSessionCallback<List<T>>() {
			@Override
			public List<T> doInSqlSession(SqlSession sqlSession) throws SQLException {
				PreparedStatement ps = null;
				try {
					Connection conn = sqlSession.getConnection();
					// The SQL text is built from inParams first. Util.getPaginationSql then wraps
					// it with page number and size, and page must not be null.
					String sql = jdbcSql.getSql(inParams);
					sql = Util.getPaginationSql(sql, page.getPageNo(),page.getPageSize());
					// The paged SQL goes into a new JdbcSql, so the cached statement stays as it is.
					ps = JdbcUtils.getPreparedStatement(conn,
							new JdbcSql(sql, jdbcSql.getBoundParamNameList(), null), inParams);
					ResultSet rs = ps.executeQuery();
					List<T> rowList = JdbcUtils.getResultSet(type, rs);
					return rowList;
				} catch (Exception e) {
					throw new SQLException(e.getLocalizedMessage(), e);
				} finally {
					if (ps != null && !ps.isClosed()) {
						ps.close();
					}
				}
			}
		});
	}

	@Override
	@SuppressWarnings({ "unchecked" })
	public Map<String, Object> selectOne(String statement, Object entity)
			throws AppException {
		Object inParams = entity instanceof Map ? Util
				.convertParams((Map<String, Object>) entity) : entity;
		// A null result gives null, as does zero rows; one row is returned; more rows are logged
		// as a warning and throw.
		List<Map<String, Object>> rs = this.select(statement, inParams);
		if (rs == null) {
			return null;
		} else if (rs.size() == 1) {
			return rs.get(0);
		} else if (rs.size() > 1) {
			final String msg = "使用selectOne获取一行数据（或null)，但查出了: " + rs.size() + "行";
			LOGGER.warn(msg);
			throw new AppException(msg);
		} else {
			return null;
		}
	}

	@SuppressWarnings({ "unchecked" })
	public <T> T selectOne(String statement, Class<T> type, Object entity) throws AppException{

		Object inParams = entity instanceof Map ? Util
				.convertParams((Map<String, Object>) entity) : entity;

		// This uses the typed select, so the delegate fallback conversion and JDBC row mapping
		// both apply.
		List<T> rs = this.select(statement, type, inParams);
		if (rs == null) {
			return null;
		} else if (rs.size() == 1) {
			return rs.get(0);
		} else if (rs.size() > 1) {
			final String msg = "使用selectOne获取一行数据（或null)，但查出了: " + rs.size() + "行";
			LOGGER.warn(msg);
			throw new AppException(msg);
		} else {
			return null;
		}
	}

	@Override
	@SuppressWarnings({ "unchecked" })
	public int delete(String statement, Object entity) throws AppException {
		Object inParams = entity instanceof Map ? Util
						.convertParams((Map<String, Object>) entity) : entity;
		// Deletes never take the JDBC path.
		return delegateMybatisDAO.delete(statement, inParams);
	}

	@Override
	@SuppressWarnings({ "unchecked" })
	public int update(final String statement, Object entity) throws AppException {
		final Object inParams = entity instanceof Map ? Util
				.convertParams((Map<String, Object>) entity) : entity;
				
		JdbcSql jdbcSql = JdbcUtils.getJdbcSql(getSqlSessionFactory(), statement);		
		if( JdbcSql.INVALID_JDBC_SQL.equals(jdbcSql) ){
			return delegateMybatisDAO.update(statement, inParams);
		}
		
		return getSqlSessionTemplate().execute(new SqlSessionCallback<Integer>() {
			@Override
			public Integer doInSqlSession(SqlSession sqlSession)
					throws SQLException {
				// The statement is created outside try, so when creation fails nothing needs
				// closing and the exception propagates unwrapped.
				@SuppressWarnings("resource")//ps在下面close了
				PreparedStatement ps = JdbcUtils.getPreparedStatement(
						sqlSession.getConnection(), jdbcSql, inParams);
				try {
					// The affected-row count from executeUpdate is the method's result.
					final int rtn = ps.executeUpdate();
					return rtn;
				} finally {
					ps.close();
				}
			}
		});

	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> selectSQL(SQLModel sqlModel)
			throws AppException {
		
		// The SQL text is run as given through the two-argument getPreparedStatement, with no
		// parameters bound.
		final String finalSql = sqlModel.getSql();
		return this.getSqlSessionTemplate().execute(
				new SqlSessionCallback<List<Map<String, Object>>>() {
					@Override
					public List<Map<String, Object>> doInSqlSession(
							SqlSession sqlSession) throws SQLException {
						PreparedStatement ps = null;
						try {
							Connection conn = sqlSession.getConnection();
							ps = JdbcUtils.getPreparedStatement(conn,
									finalSql);
							final ResultSet rs = ps.executeQuery();
							// The class of the empty-map singleton is passed as the row type.
							// Which Map each row becomes is decided by JdbcUtils.
							final List<Map<String, Object>> rowList = JdbcUtils.getResultSet(
									Collections.<String, Object> emptyMap().getClass(), rs);
							// Closing here on success is what makes the finally block's isClosed
							// check skip a second close.
							rs.close();
							ps.close();
							return rowList;
						} catch (Exception e) {
							throw new SQLException(e.getLocalizedMessage(), e);
						} finally {
							if (ps != null && !ps.isClosed()) {
								ps.close();
							}
						}
					}
				});
	}

	@SuppressWarnings({ "unchecked" })
	public <T> List<T> selectSQL(final Class<T> type, SQLModel sqlModel)
			throws AppException {
		final String finalSql = sqlModel.getSql();
		return this.getSqlSessionTemplate().execute(
				new SqlSessionCallback<List<T>>() {
					@Override
					public List<T> doInSqlSession(SqlSession sqlSession)
							throws SQLException {
						PreparedStatement ps = null;
						try {
							Connection conn = sqlSession.getConnection();
							ps = JdbcUtils.getPreparedStatement(conn, finalSql);
							final ResultSet rs = ps.executeQuery();
							final List<T> rowList = JdbcUtils.getResultSet(type, rs);
							rs.close();
							ps.close();
							return rowList;
						} catch (Exception e) {
							throw new SQLException(e.getLocalizedMessage(), e);
						} finally {
							if (ps != null && !ps.isClosed()) {
								ps.close();
							}
						}
					}
				});
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Map<String, String>> querySQL(String sql) throws AppException {
		final String finalSql = sql;
		return this.getSqlSessionTemplate().execute(
				new SqlSessionCallback<List<Map<String, String>>>() {
					@Override
					public List<Map<String, String>> doInSqlSession(
							SqlSession sqlSession) throws SQLException {
						PreparedStatement ps = null;
						try {
							Connection conn = sqlSession.getConnection();
							ps = JdbcUtils.getPreparedStatement(conn,finalSql);
							ResultSet rs = ps.executeQuery();
							// The rows are typed as String-valued maps by an unchecked assignment;
							// their contents are whatever JdbcUtils builds.
							List<Map<String, String>> rowList = JdbcUtils
									.getResultSet(Collections.<String, String> emptyMap()
											.getClass(), rs);
							// Closing the statement also closes rs under JDBC rules.
							ps.close();
							return rowList;
						} catch (Exception e) {
							throw new SQLException(e.getLocalizedMessage(), e);
						} finally {
							if (ps != null && !ps.isClosed()) {
								ps.close();
							}
						}
					}
				});
	}

	@SuppressWarnings({ "unchecked" })
	public <T> List<T> querySQL(final Class<T> type, String sql)
			throws AppException {
		final String finalSql = sql;
		return this.getSqlSessionTemplate().execute(
				new SqlSessionCallback<List<T>>() {
					@Override
					public List<T> doInSqlSession(SqlSession sqlSession)
							throws SQLException {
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
							if (ps != null && !ps.isClosed()) {
								ps.close();
							}
						}
					}
				});
	}

	@Override
	public <T> int batchInsert(String statement, List<T> params)
			throws AppException {
		// The default allows $-style parameters and validates them.
		return this.batchInsert(statement, params, true, true);
	}

	@SuppressWarnings({"resource" })
	public <T> int batchInsert(final String statement, final List<T> params,
			boolean is$ParamSupported, boolean need$ParamValidation)
			throws AppException {
		JdbcSql jdbcSql = JdbcUtils.getJdbcSql(getSqlSessionFactory(), statement);
		
		if( JdbcSql.INVALID_JDBC_SQL.equals(jdbcSql) ){
			return delegateMybatisDAO.batchInsert(statement, params);
		}
		
		// A statement with has$Param falls back to the delegate when is$ParamSupported is false,
		// or when validation is requested and isSqlBatchSupported(params) fails. Without
		// has$Param, both flags are ignored.
		if(jdbcSql.has$Param()){
			if(!is$ParamSupported){
				return delegateMybatisDAO.batchInsert(statement, params);
			}else if( need$ParamValidation ){
				if( !jdbcSql.isSqlBatchSupported(params) ){
					return delegateMybatisDAO.batchInsert(statement, params);
				}
			}
		}
		
		return  getSqlSessionTemplate().execute(new SqlSessionCallback<Integer>() {
			@Override
			public Integer doInSqlSession(SqlSession sqlSession) throws SQLException {
				Connection conn = sqlSession.getConnection();
				// The whole params list goes to JdbcUtils, and the prepared statement is then run
				// as one batch.
				final PreparedStatement ps = JdbcUtils.getPreparedStatement(conn, jdbcSql, params);
				try {
					final int[] results = ps.executeBatch();
					// The per-entry counts are summed; for example, {1, SUCCESS_NO_INFO, 2} gives
					// 4.
					int sum = 0;
					// Drivers may report Statement.SUCCESS_NO_INFO (-2) per entry; such an entry
					// counts as one row.
					for (int result : results) {
						sum += result == Statement.SUCCESS_NO_INFO ? 1 : result;
					}
					return sum;
				} finally {
					ps.close();
				}
			}
		});
	}

	@Override
	public int insert(String statement, Object entity) throws AppException {
		// The entity is passed on as given, without the Map conversion the other methods apply.
		return delegateMybatisDAO.insert(statement, entity);
	}

}
