/*
 * Data access contract keyed by mapper statement ids. It covers counting, plain and paged selects,
 * single-row selects, sequences, writes, raw SQL and batch inserts. Every method may throw the
 * unchecked AppException.
 */
package cn.draridex.framework.comm.iface;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.dao.Page;
import cn.draridex.framework.dao.mapper.SQLModel;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * 数据访问接口，statement为mapper语句ID（命名空间.ID）
 */
public interface IDAO {

	/**
	 * Returns a JDBC connection from the DAO's data source.
	 */
	Connection getConnection() throws AppException;

	/**
	 * 执行只返回一行一列的计数语句
	 */
	Long count(String statement, Object entity) throws AppException;

	/**
	 * 分页查询，page给出页码和每页行数，并带回总行数
	 */
	<T> List<T> select(String statement, Object entity, Class<T> type, Page<T> page) throws AppException;

	@Deprecated
	<T> List<T> selectListType(String statement, Object entity) throws AppException;

	@Deprecated
	<T> T selectOneType(String statement, Object entity) throws AppException;

	/**
	 * 执行取序列值的语句
	 */
	String sequence(String statement) throws AppException;

	<T> List<T> select(String statement, Object entity) throws AppException;

	/**
	 * 至多一行，无数据时为null
	 */
	<T> T selectOne(String statement, Object entity) throws AppException;

	/**
	 * Returns the row count the statement reports; update, delete and batchInsert do the same.
	 */
	int insert(String statement, Object entity) throws AppException;

	int delete(String statement, Object entity) throws AppException;

	int update(String statement, Object entity) throws AppException;

	/**
	 * 执行SQLModel中的SQL
	 */
	<T> List<T> selectSQL(SQLModel sqlModel) throws AppException;

	/**
	 * Like selectSQL, but every column value is returned as a string.
	 */
	List<Map<String, String>> querySQL(String sql) throws AppException;

	<T> int batchInsert(String statement, List<T> params) throws AppException;
}
