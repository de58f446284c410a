/*
 * Stand-in (stubs/): the Spring 3.0 milestone package org.springframework.orm.ibatis3 is served by no
 * registry. Only the members the project calls are here.
 */
package org.springframework.orm.ibatis3.support;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.ibatis3.SqlSessionTemplate;

/**
 * Base class of the DAOs: holds the session factory of the context and a template over it.
 */
public abstract class SqlSessionDaoSupport {

	private SqlSessionTemplate sqlSessionTemplate;

	@Autowired
	public void setSqlSessionFactory(SqlSessionFactory sqlSessionFactory) {
		this.sqlSessionTemplate = new SqlSessionTemplate(sqlSessionFactory);
	}

	public SqlSessionFactory getSqlSessionFactory() {
		return sqlSessionTemplate.getSqlSessionFactory();
	}

	public SqlSessionTemplate getSqlSessionTemplate() {
		return sqlSessionTemplate;
	}

	public DataSource getDataSource() {
		return sqlSessionTemplate.getDataSource();
	}
}
