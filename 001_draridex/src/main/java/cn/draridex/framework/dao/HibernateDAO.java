/*
 * Implements the generic data-access interface on Hibernate, using the session bound to the
 * current Spring transaction, so calls within one transaction share a session and its cache.
 * Property lookups are built as Where conditions and pass through createCriteria. HQL calls go
 * through the two createQuery overloads, which bind positional or named parameters. Raw JDBC
 * batches run on the session's own connection. Each paging method counts first and then fetches
 * the window given by Page.getFirst and getPageSize.
 */
package cn.draridex.framework.dao;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDAOO;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.jdbc.ReturningWork;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * Hibernate数据操作：会话为当前事务的会话，每个方法在事务中执行（已有事务时加入）<br/>
 * HQL的顺序参数写作?1、?2……，命名参数写作:名称
 */
@Transactional("hibernateTransactionManager")
@SuppressWarnings("unchecked")
public class HibernateDAO implements IDAOO {

	@Autowired
	private SessionFactory sessionFactory;

	protected Session getSession() {
		return sessionFactory.getCurrentSession();
	}

	@Override
	public BigDecimal getSequence(String seqName) {
		// The counter is updated before it is read, so the value returned is the one this call
		// produced. For example, CURRENT_VALUE 41 becomes 42 and 42 is returned. Zero updated rows
		// means the name has no row.
		int updated = getSession().createNativeQuery("UPDATE TB_SEQ_PARAM SET CURRENT_VALUE = CURRENT_VALUE + 1 WHERE SEQ_NAME = :name")
				.setParameter("name", seqName).executeUpdate();
		if (updated == 0) {
			throw new AppException("未找到序列{0}", seqName);
		}
		Object value = getSession().createNativeQuery("SELECT CURRENT_VALUE FROM TB_SEQ_PARAM WHERE SEQ_NAME = :name")
				.setParameter("name", seqName).uniqueResult();
		// The Java type of a native numeric result depends on the driver, so the value is
		// converted to BigDecimal through its string form.
		return new BigDecimal(value.toString());
	}

	@Override
	public <T> Serializable save(T entity) {
		return getSession().save(entity);
	}

	@Override
	public <T> void saveOrUpdate(T entity) {
		getSession().saveOrUpdate(entity);
	}

	@Override
	public <T> void merge(T entity) {
		getSession().merge(entity);
	}

	@Override
	public <T> void delete(T entity) {
		getSession().delete(entity);
	}

	/**
	 * 按主键删除，无此记录时不做处理
	 */
	@Override
	public <T> void delete(Class<T> entityClass, Serializable id) {
		// Loading first means a missing id becomes a no-op instead of an error, and the removal
		// works on a managed instance.
		T entity = get(entityClass, id);
		if (entity != null) {
			delete(entity);
		}
	}

	@Override
	public <T> T get(Class<T> entityClass, Serializable id) {
		return getSession().get(entityClass, id);
	}

	@Override
	public <T> List<T> find(Class<T> entityClass, Where where) {
		return createCriteria(entityClass, where).list();
	}

	@Override
	public <T> List<T> get(Class<T> entityClass, Collection<Serializable> ids) {
		// Builds an IN condition on the identifier property name read from mapping metadata, so
		// callers need not know the id field's name.
		return find(entityClass, new Where(1).in(getIdName(entityClass), ids));
	}

	@Override
	public <T> List<T> getAll(Class<T> entityClass) {
		// A null Where adds no restrictions, so every row of the entity is returned.
		return find(entityClass, null);
	}

	@Override
	public <T> List<T> getAll(Class<T> entityClass, String orderByProperty, boolean isAsc) {
		return createCriteria(entityClass, null).addOrder(isAsc ? Order.asc(orderByProperty) : Order.desc(orderByProperty)).list();
	}

	@Override
	public <T> List<T> findBy(Class<T> entityClass, String propertyName, Object value) {
		return find(entityClass, new Where(1).eq(propertyName, value));
	}

	/**
	 * LIKE时value按原样匹配，通配符%由调用者给出
	 */
	@Override
	public <T> List<T> findBy(Class<T> entityClass, String propertyName, Object value, MatchType matchType) {
		Where where = new Where(1);
		// Any match type not listed below falls back to an equality test.
		switch (matchType) {
		case LIKE:
			where.like(propertyName, value);
			break;
		case LT:
			where.lt(propertyName, value);
			break;
		case GT:
			where.gt(propertyName, value);
			break;
		case LE:
			where.le(propertyName, value);
			break;
		case GE:
			where.ge(propertyName, value);
			break;
		default:
			where.eq(propertyName, value);
		}
		return find(entityClass, where);
	}

	@Override
	public <T> T findUniqueBy(Class<T> entityClass, String propertyName, Object value) {
		// uniqueResult gives null when nothing matches and throws when more than one row matches,
		// so the property should be unique.
		return findUnique(entityClass, new Where(1).eq(propertyName, value));
	}

	@Override
	public <T> List<T> find(String hql, Object... values) {
		return createQuery(hql, values).list();
	}

	@Override
	public <X> List<X> find(String hql, Map<String, ?> values) {
		return createQuery(hql, values).list();
	}

	@Override
	public <T> T findUnique(String hql, Object... values) {
		return (T) createQuery(hql, values).uniqueResult();
	}

	@Override
	public <T> T findUnique(String hql, Map<String, ?> values) {
		return (T) createQuery(hql, values).uniqueResult();
	}

	@Override
	public int execute(String hql, Object... values) {
		return createQuery(hql, values).executeUpdate();
	}

	@Override
	public int execute(String hql, Map<String, ?> values) {
		return createQuery(hql, values).executeUpdate();
	}

	@Override
	public int batchExecute(String hql, Object... values) {
		// A bulk HQL update or delete already affects all matching rows in one statement, so this
		// simply delegates to execute.
		return execute(hql, values);
	}

	@Override
	public int batchExecute(String hql, Map<String, ?> values) {
		return execute(hql, values);
	}

	/**
	 * 以JDBC批量执行SQL，args每项为一次执行的参数，返回各次影响行数之和
	 */
	@Override
	public <T> int batchUpdate(final String sql, final List<Object[]> args) {
		// Runs on the current session's JDBC connection, so it joins the same transaction. All
		// argument rows go into one batch, and finally closes the statement even when binding or
		// execution fails.
		return getSession().doReturningWork(new ReturningWork<Integer>() {
			public Integer execute(Connection connection) throws SQLException {
				PreparedStatement ps = connection.prepareStatement(sql);
				try {
					for (Object[] arg : args) {
						for (int i = 0; i < arg.length; i++) {
							ps.setObject(i + 1, arg[i]);
						}
						ps.addBatch();
					}
					int total = 0;
					for (int count : ps.executeBatch()) {
						total += count;
					}
					return total;
				} finally {
					ps.close();
				}
			}
		});
	}

	@Override
	public <T> int batchInsert(T... entity) {
		for (T e : entity) {
			getSession().save(e);
		}
		// Flushing sends the inserts now, so database errors surface inside this call. The return
		// value is the number of entities passed in, not a count reported by the database.
		getSession().flush();
		return entity.length;
	}

	@Override
	public Query createQuery(String queryString, Object... values) {
		Query query = getSession().createQuery(queryString);
		for (int i = 0; values != null && i < values.length; i++) {
			// Binds positions starting at 1 to match the ?1, ?2 style. For example, values {a, b}
			// bind ?1=a and ?2=b. A null array binds nothing.
			query.setParameter(i + 1, values[i]);
		}
		return query;
	}

	@Override
	public Query createQuery(String queryString, Map<String, ?> values) {
		// setProperties fills each :name parameter from the map entry with the same key.
		return getSession().createQuery(queryString).setProperties(values);
	}

	@Override
	public <T> long count(Class<T> entityClass, Where where) {
		// The rowCount projection turns the criteria into a single-number query. The result is
		// read as Number so any numeric type works.
		return ((Number) createCriteria(entityClass, where).setProjection(Projections.rowCount()).uniqueResult()).longValue();
	}

	@Override
	public <T> T findUnique(Class<T> entityClass, Where where) {
		return (T) createCriteria(entityClass, where).uniqueResult();
	}

	@Override
	public <T> Criteria createCriteria(Class<T> entityClass, Where where) {
		// Each Criterion from the Where is added to the criteria, and Hibernate combines added
		// restrictions with AND.
		Criteria criteria = getSession().createCriteria(entityClass);
		if (where != null) {
			for (Criterion criterion : where.getWheres()) {
				criteria.add(criterion);
			}
		}
		return criteria;
	}

	@Override
	public void initProxyObject(Object proxy) {
		Hibernate.initialize(proxy);
	}

	@Override
	public void flush() {
		getSession().flush();
	}

	@Override
	public Query distinct(Query query) {
		// DISTINCT_ROOT_ENTITY removes duplicate root entities from the result list in memory,
		// such as those produced by joined collections.
		query.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
		return query;
	}

	@Override
	public Criteria distinct(Criteria criteria) {
		return criteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
	}

	@Override
	public <T> String getIdName(Class<T> clazz) {
		return sessionFactory.getClassMetadata(clazz).getIdentifierPropertyName();
	}

	@Override
	public <T> boolean isPropertyUnique(Class<T> entityClass, String propertyName, Object newValue, Object oldValue) {
		// A null value, or one equal to oldValue, counts as unique, so saving a record without
		// changing the field does not clash with itself. Otherwise the value is unique only when
		// no row holds it.
		if (newValue == null || newValue.equals(oldValue)) {
			return true;
		}
		return count(entityClass, new Where(1).eq(propertyName, newValue)) == 0;
	}

	@Override
	public <T> Page<T> findPage(Page<T> page, String hql, Object... values) {
		// Counts with the derived count HQL and the same parameters, then fetches one page. For
		// example, pageNo 3 with pageSize 20 reads at most 20 rows starting at offset 40.
		page.setTotalCount(((Number) findUnique(countHql(hql), values)).longValue());
		page.setResult(createQuery(hql, values).setFirstResult(page.getFirst()).setMaxResults(page.getPageSize()).list());
		return page;
	}

	@Override
	public <T> Page<T> findPage(Page<T> page, String hql, Map<String, ?> values) {
		page.setTotalCount(((Number) findUnique(countHql(hql), values)).longValue());
		page.setResult(createQuery(hql, values).setFirstResult(page.getFirst()).setMaxResults(page.getPageSize()).list());
		return page;
	}

	@Override
	public <T> Page<T> findPage(Page<T> page, Class<T> entityClass, Where where) {
		// Count and fetch use the same Where, so the total describes exactly the rows being paged.
		page.setTotalCount(count(entityClass, where));
		page.setResult(createCriteria(entityClass, where).setFirstResult(page.getFirst()).setMaxResults(page.getPageSize()).list());
		return page;
	}

	/**
	 * 统计HQL：select count(*)接上原HQL自from起、order by之前的部分
	 */
	private String countHql(String hql) {
		String lower = hql.toLowerCase();
		int from = lower.indexOf("from ");
		int order = lower.lastIndexOf("order by");
		// Drops the select list and cuts a trailing order by only when it comes after the first
		// from. For example, select u from User u where u.a=?1 order by u.b becomes select
		// count(*) from User u where u.a=?1.
		return "select count(*) " + hql.substring(from, order > from ? order : hql.length());
	}
}
