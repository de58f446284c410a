/*
 * Declares a general persistence contract built on Hibernate types. It covers saving, updating,
 * merging and deleting entities, and lookup by id, by property or by a Where condition. It also
 * covers HQL queries and statements with positional or named parameters, paging through Page,
 * counting and sequence numbers. Query and Criteria objects from createQuery and createCriteria
 * can be handed back to distinct.
 */
package cn.draridex.framework.comm.iface;

import cn.draridex.framework.dao.Page;
import cn.draridex.framework.dao.Where;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Query;

/**
 * <p>Description: 数据操作接口</p>
 */
public interface IDAOO {

    /**
     * Comparison kinds accepted by the four-argument findBy: equality, pattern match, and the four
     * ordering comparisons.
     */
    public static enum MatchType {
        EQ, LIKE, LT, GT, LE, GE
    }

    // 序列表名必须为：TB_SEQ_PARAM ,序列字段为SEQ_NAME，当前值的字段名是CURRENT_VALUE
    // 若需要格式化sequence，请在返回之前格式化
    BigDecimal getSequence(String seqName);

    <T> Serializable save(T entity);

    <T> void saveOrUpdate(T entity);

    <T> void merge(T entity);

    <T> void delete(T entity);

    <T> void delete(Class<T> entityClass, Serializable id);

    <T> T get(Class<T> entityClass, Serializable id);

    /**
     * 按Where条件查询实体列表
     * @param entityClass
     * @param where
     * @return <T>
     */
    <T> List<T> find(Class<T> entityClass, Where where);

    <T> List<T> get(Class<T> entityClass, Collection<Serializable> ids);

    <T> List<T> getAll(Class<T> entityClass);

    <T> List<T> getAll(Class<T> entityClass, String orderByProperty, boolean isAsc);

    <T> List<T> findBy(Class<T> entityClass, String propertyName, Object value);

    <T> List<T> findBy(Class<T> entityClass, String propertyName, Object value, MatchType matchType);

    <T> T findUniqueBy(Class<T> entityClass, String propertyName, Object value);

    /**
     * 返回List对象
     * 若需要指定返回对象，先new新的对象，再复制.用ObjectMapper的convertValue和writeValue...
     */
    <T> List<T> find(String hql, Object... values);

    // 这里value[pName]的pName可以是如: pName_FROM,pName_TO形式
    <X> List<X> find(String hql, Map<String, ?> values);

    <T> T findUnique(String hql, Object... values);

    <T> T findUnique(String hql, Map<String, ?> values);

    /**
     * Each HQL operation comes in two forms: positional values as varargs, and named values as a
     * map. The same pairing applies to find, findUnique, createQuery and findPage.
     */
    int execute(String hql, Object... values);

    int execute(String hql, Map<String, ?> values);

    /**
     * The batch variants keep the same parameter pairing as execute and also return an int.
     */
    int batchExecute(String hql, Object... values);

    int batchExecute(String hql, Map<String, ?> values);

    <T> int batchUpdate(String sql, List<Object[]> args);

    /**
     * 此实体的主键必须来之于序列 返回是插入成功的数据条数
     * @param <T>
     * @param entity :保存到数据库中的实体，不能为空，且其主键的实现赋值来之于序列
     * @return 插入成功的数据条数
     */
    <T> int batchInsert(T... entity);

    /**
     * 创建实体查询的Query对象。
     */
    Query createQuery(String queryString, Object... values);

    /**
     * The map keys name the :name placeholders in the query string, as in the findPage example
     * below.
     */
    Query createQuery(String queryString, Map<String, ?> values);

    /**
     * 按Where条件统计记录数.
     */
    <T> long count(Class<T> entityClass, Where where);

    <T> T findUnique(Class<T> entityClass, Where where);

    <T> Criteria createCriteria(Class<T> entityClass, Where where);

    /**
     * 将代理对象转化成原来的实体对象，并初始对象（方式是：返回代理对象的属性上有可能会出现代理对象可能还会触发select）
     */
    void initProxyObject(Object proxy);

    /**
     * Takes no arguments and returns nothing, so it acts only on state the implementation already
     * holds.
     */
    void flush();

    /**
     * 对查询结果去重
     */
    Query distinct(Query query);

    /**
     * 对查询结果去重
     */
    Criteria distinct(Criteria criteria);

    /**
     * 取得对象的主键名
     */
    <T> String getIdName(Class<T> clazz);

    /**
     * 判断对象的属性值在数据库内是否唯一. 在修改对象的情景下,如果属性新修改的值(value)等于属性原值(orgValue)则不作比较.
     */
    <T> boolean isPropertyUnique(Class<T> entityClass, String propertyName, Object newValue,
            Object oldValue);

    /**
     * @param hql :如：from Classs o where user.account =:a or user.user=:u 可以用map和params
     */
    <T> Page<T> findPage(Page<T> page, String hql, Object... values);

    <T> Page<T> findPage(Page<T> page, String hql, Map<String, ?> values);

    <T> Page<T> findPage(Page<T> page, Class<T> entityClass, Where where);
}
