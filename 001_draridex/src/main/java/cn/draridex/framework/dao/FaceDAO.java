/*
 * Implements IDAO by forwarding each IDAO call unchanged to one delegate DAO bean chosen when the
 * object is built. The constructor reads AAA005 from the AA01 row whose AAA001 is 'COMMDAO' and
 * picks jdbcDAO, fastDAO or, by default, commDAO. Beyond forwarding, getMapperSql reads raw
 * statement text from the MyBatis configuration, and jdbcSimpleBatchInsert parses a mapped INSERT
 * so it can bind map values to its placeholders by column name.
 */
package cn.draridex.framework.dao;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.dao.mapper.SQLModel;
import cn.draridex.framework.util.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.builder.xml.dynamic.DynamicSqlSource;
import org.apache.ibatis.builder.xml.dynamic.MixedSqlNode;
import org.apache.ibatis.builder.xml.dynamic.SqlNode;
import org.apache.ibatis.builder.xml.dynamic.TextSqlNode;
import org.apache.ibatis.mapping.SqlSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.DirectFieldAccessor;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.orm.ibatis3.support.SqlSessionDaoSupport;
import org.springframework.stereotype.Repository;

@Repository("faceDAO")
public class FaceDAO extends SqlSessionDaoSupport implements IDAO{
	/**
	 * Fixed once in the constructor; changing the AA01 row later has no effect until a new
	 * instance is built.
	 */
	private final IDAO delegateDAO;
	public FaceDAO(){
		// The constructor queries the database, so the jdbcTemplate bean and its data source must
		// be reachable through Util.getBean before this bean is created.
		JdbcTemplate jdbcTemplate = Util.getBean("jdbcTemplate");
		String delegateDaoName="commDAO";
		try{
			// queryForMap throws EmptyResultDataAccessException when no row matches, handled below
			// as the commDAO default; more than one matching row raises a different exception that
			// is not caught.
			Map<String, Object> COMMDAO= jdbcTemplate.queryForMap("select AAA005 from AA01 where AAA001='COMMDAO'");
			LOGGER.info("COMMDAO="+COMMDAO);
			// A null AAA005 column would make toString throw NullPointerException, which is not
			// caught here.
			delegateDaoName=COMMDAO.get("AAA005").toString().trim();
		}catch(EmptyResultDataAccessException e){
			delegateDaoName="commDAO";
		}
		
		// Matching ignores case, so "FASTDAO" selects fastDAO; any other value, including an empty
		// one, falls back to commDAO.
		if(delegateDaoName.equalsIgnoreCase("jdbcDAO")){
			delegateDAO=Util.getBean("jdbcDAO");
			LOGGER.info("commDAO USING jdbcDAO");
		}else if(delegateDaoName.equalsIgnoreCase("fastDAO")){
			delegateDAO=Util.getBean("fastDAO");
			LOGGER.info("commDAO USING fastDAO");
		}else{
			delegateDAO=Util.getBean("commDAO");
			LOGGER.info("commDAO USING commDAO");
		}
		
	}

	/**
	 * Static, so it is ready before the constructor logs with it; messages go under the CommDAO
	 * category.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(CommDAO.class);
	@Override
	public Connection getConnection() throws AppException {
		return this.delegateDAO.getConnection();
	}
	
	@Override
	public Long count(String statement, Object entity) throws AppException {
		return this.delegateDAO.count(statement,entity);
	}
	

	@SuppressWarnings("hiding")
	@Override
	public <T> List<T> select(String statement, Object entity, Class<T> type,
			Page<T> page) throws AppException {
		return this.delegateDAO.select(statement,entity,type,page);
	}

	@Deprecated
	@SuppressWarnings("hiding")
	@Override
	public <T> List<T> selectListType(String statement, Object entity)
			throws AppException {
		return this.delegateDAO.selectListType(statement, entity);
	}
	@Deprecated
	@SuppressWarnings("hiding")
	@Override
	public <T> T selectOneType(String statement, Object entity)
			throws AppException {
		return this.delegateDAO.selectOneType(statement,entity);
	}

	@Override
	public String sequence(String statement) throws AppException {
		return this.delegateDAO.sequence(statement);
	}

	@SuppressWarnings("hiding")
	@Override
	public <T> List<T> select(String statement, Object entity)
			throws AppException {
		return this.delegateDAO.select(statement,entity);
	}
	
	@SuppressWarnings("hiding")
	@Override
	public <T> T selectOne(String statement, Object entity) throws AppException {
		return this.delegateDAO.selectOne(statement,entity);
	}

	@Override
	public int insert(String statement, Object entity) throws AppException {
		return this.delegateDAO.insert(statement,entity);
	}

	@Override
	public int delete(String statement, Object entity) throws AppException {
		return this.delegateDAO.delete(statement,entity);
	}

	@Override
	public int update(String statement, Object entity) throws AppException {
		return this.delegateDAO.update(statement,entity);
	}

	@SuppressWarnings("hiding")
	@Override
	public <T> List<T> selectSQL(SQLModel sqlModel) throws AppException {
		return this.delegateDAO.selectSQL(sqlModel);
	}

	@Override
	public List<Map<String, String>> querySQL(String sql) throws AppException {
		return this.delegateDAO.querySQL(sql);
	}

	@Override
	public <T> int batchInsert(String statement, List<T> params) throws AppException {
		return this.delegateDAO.batchInsert(statement, params);
	}
	
	/**
	 * Joins the text of a statement's top-level nodes. The casts need a DynamicSqlSource whose
	 * root is a MixedSqlNode holding only TextSqlNodes; any other node throws ClassCastException.
	 * MyBatis 3.0.6 has no getters for these fields, so they are read directly.
	 */
	public String getMapperSql(String statement){
		SqlSource sqlSource = this.getSqlSessionFactory().getConfiguration().getMappedStatement(statement).getSqlSource();
		StringBuilder mapperSqlBuilder=new StringBuilder(2048);
		List<SqlNode> nodeList=(List<SqlNode>)new DirectFieldAccessor((MixedSqlNode)new DirectFieldAccessor((DynamicSqlSource)sqlSource).getPropertyValue("rootSqlNode")).getPropertyValue("contents");
		// Pieces are joined with no separator, so each node's text must carry its own spacing.
		for(SqlNode node:nodeList)
			mapperSqlBuilder.append(new DirectFieldAccessor((TextSqlNode)node).getPropertyValue("text"));

		return mapperSqlBuilder.toString();
	}
	
	@Deprecated
	public int jdbcSimpleBatchInsert(String statement, List<Map<String, Object>> pList)
			throws SQLException {
		// getBoundSql(null) renders the statement with a null parameter object, giving SQL with
		// "?" placeholders.
		String sql = this.getSqlSessionFactory().getConfiguration().getMappedStatement(statement).getBoundSql(null).getSql();
		LOGGER.debug("jdbcBatchInsert sql: \r\n" + sql);
		// Column names come from the first parenthesised list, e.g. "insert into T (A, B) values
		// (?, ?)" gives "A, B", then ["A", "B"] after trimming.
		int pos1 = sql.indexOf("(") + 1;
		int pos2 = sql.indexOf(")", pos1);
		String colNamesStr = sql.substring(pos1, pos2);
		String[] colNames = colNamesStr.split(",");
		for (int i = 0; i < colNames.length; i++) {
			colNames[i] = colNames[i].trim();
		}
		int pos3 = 0;
		int pos4 = 0;
		// Upper-case keywords are lowered so the searches below find them; this rewritten text is
		// also what gets prepared.
		sql = sql.replace("VALUES", "values").replace("SELECT", "select").replace("FROM", "from");
		if(sql.indexOf("values") != -1 || sql.indexOf("VALUES") != -1){
			 // VALUES form: values run from the first "(" after the column list to the last ")",
			 // giving "?, ?" in the example above.
			 pos3 = sql.indexOf("(", pos2 + 1) + 1;
			 pos4 = sql.lastIndexOf(")");
		}else if(sql.indexOf("select") != -1 && sql.indexOf("from") != -1){
			// INSERT ... SELECT form: values run from "select" to the last "from", e.g. "select ?,
			// ?, 0 from X" gives " ?, ?, 0 ".
			pos3 = sql.indexOf("select", pos2 + 1) + "select".length();
			pos4 = sql.lastIndexOf("from");
		}
		// If neither form matched, both positions are 0, the string is empty, and no placeholder
		// is bound.
		String parametersStr = sql.substring(pos3, pos4);
		String[] parameters = parametersStr.split(",");
		List<String> preparedBoundParamList = new ArrayList<String>();

		// map each "?" placeholder to the column at the same position
		for (int i = 0; i < parameters.length; i++) {
			String parameter = parameters[i].trim();
			// Only a bare "?" is bound, and position i maps to colNames[i]; for columns A, B, C
			// with values (?, 0, ?) the bound columns are [A, C].
			if (parameter.equals("?")) {
				preparedBoundParamList.add(colNames[i]);
			}
		}
		
		// The connection always comes from the commDAO bean, whichever delegate was chosen, and is
		// released against this DAO's own data source.
		Connection conn = ((IDAO) Util.getBean("commDAO")).getConnection();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			Object paramValue = null;
			Map<String, Object> pMap = null;
			for ( int iRow = 0; iRow < pList.size(); iRow++) {
				pMap = pList.get(iRow);
				for( int j = 0; j < preparedBoundParamList.size(); j++ ) {
					paramValue = pMap.get(preparedBoundParamList.get(j));
					if (paramValue == null) {
						// Keys that are absent or null are bound as empty strings, and every value
						// is bound with setString.
						paramValue = "";
					}			
					ps.setString(j + 1, paramValue.toString());
				}
				ps.addBatch();
			}
			// All rows go to the driver as one batch on a single prepared statement.
			int[] results = ps.executeBatch();
			int rtn = 0;
			// A row the driver reports without a count (SUCCESS_NO_INFO) counts as one.
			for (int result : results) {
				rtn += result == Statement.SUCCESS_NO_INFO ? 1 : result;
			}
			return rtn;
		} finally {
			if (ps != null) {
				ps.close();
			}
			// Runs after the statement is closed, including when preparing or executing throws.
			DataSourceUtils.releaseConnection(conn, getDataSource());
		}
	}
	
}
