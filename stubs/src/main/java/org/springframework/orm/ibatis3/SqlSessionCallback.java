/*
 * Stand-in (stubs/): the Spring 3.0 milestone package org.springframework.orm.ibatis3 is served by no
 * registry. Only the members the project calls are here.
 */
package org.springframework.orm.ibatis3;

import java.sql.SQLException;

import org.apache.ibatis.session.SqlSession;

/**
 * Work done on an open MyBatis session that runs on the Spring-managed connection.
 */
public interface SqlSessionCallback<T> {

	T doInSqlSession(SqlSession sqlSession) throws SQLException;
}
