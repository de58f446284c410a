/*
 * Stand-in (stubs/): the Spring 3.0 milestone package org.springframework.orm.ibatis3 is served by no
 * registry. Only the members the project calls are here; the work is handed on to MyBatis and to
 * Spring's DataSourceUtils.
 */
package org.springframework.orm.ibatis3;

import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.jdbc.UncategorizedSQLException;
import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * Opens a MyBatis session on the connection Spring manages for the data source of the session
 * factory (the transaction's connection when one is active), runs the work and closes the session.
 */
public class SqlSessionTemplate {

	private final SqlSessionFactory sqlSessionFactory;

	public SqlSessionTemplate(SqlSessionFactory sqlSessionFactory) {
		this.sqlSessionFactory = sqlSessionFactory;
	}

	public SqlSessionFactory getSqlSessionFactory() {
		return sqlSessionFactory;
	}

	public DataSource getDataSource() {
		return sqlSessionFactory.getConfiguration().getEnvironment().getDataSource();
	}

	public <T> T execute(SqlSessionCallback<T> action) {
		SqlSession sqlSession = sqlSessionFactory.openSession(DataSourceUtils.getConnection(getDataSource()));
		try {
			T result = action.doInSqlSession(sqlSession);
			sqlSession.commit(true);
			return result;
		} catch (SQLException e) {
			throw new UncategorizedSQLException("SqlSessionCallback", null, e);
		} finally {
			sqlSession.close();
		}
	}

	public <T> T selectOne(final String statement, final Object parameter) {
		return execute(new SqlSessionCallback<T>() {
			@SuppressWarnings("unchecked")
			public T doInSqlSession(SqlSession sqlSession) {
				return (T) sqlSession.selectOne(statement, parameter);
			}
		});
	}

	public <T> List<T> selectList(String statement, Object parameter) {
		return selectList(statement, parameter, RowBounds.DEFAULT);
	}

	public <T> List<T> selectList(final String statement, final Object parameter, final RowBounds rowBounds) {
		return execute(new SqlSessionCallback<List<T>>() {
			@SuppressWarnings("unchecked")
			public List<T> doInSqlSession(SqlSession sqlSession) {
				return (List<T>) sqlSession.selectList(statement, parameter, rowBounds);
			}
		});
	}

	public int insert(final String statement, final Object parameter) {
		return execute(new SqlSessionCallback<Integer>() {
			public Integer doInSqlSession(SqlSession sqlSession) {
				return sqlSession.insert(statement, parameter);
			}
		});
	}

	public int update(final String statement, final Object parameter) {
		return execute(new SqlSessionCallback<Integer>() {
			public Integer doInSqlSession(SqlSession sqlSession) {
				return sqlSession.update(statement, parameter);
			}
		});
	}

	public int delete(final String statement, final Object parameter) {
		return execute(new SqlSessionCallback<Integer>() {
			public Integer doInSqlSession(SqlSession sqlSession) {
				return sqlSession.delete(statement, parameter);
			}
		});
	}
}
