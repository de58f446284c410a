/*
 * Adds no members; a Spring @Repository subclass of HibernateDAO.
 */
package cn.draridex.framework.dao;

import org.springframework.stereotype.Repository;

@Repository
public class HiberanteDAO extends HibernateDAO {

}
