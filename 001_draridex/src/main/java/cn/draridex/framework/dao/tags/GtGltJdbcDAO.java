/*
 * Empty JDBC paging DAO; Spring's default bean name gtGltJdbcDAO lets the factory find it.
 */
package cn.draridex.framework.dao.tags;

import cn.draridex.framework.dao.JDBCPageDAO;

import org.springframework.stereotype.Repository;

@Repository
public class GtGltJdbcDAO extends JDBCPageDAO {

}
