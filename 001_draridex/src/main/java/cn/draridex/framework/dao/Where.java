package cn.draridex.framework.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.Type;

/**
 * Ordered list of Hibernate criteria built by chaining. Each builder method appends one Criterion
 * and returns this. The list keeps insertion order and duplicates.
 */
public class Where implements Serializable {
	private static final long serialVersionUID = 1L;
    private List<Criterion> where;

	/**
	 * whereCnt only sizes the initial list. More criteria can still be added.
	 */
	public Where(int whereCnt) {
		this.where = new ArrayList<Criterion>(whereCnt);
	}
	/**
	 * 清理
	 */
	public void clear() {
		this.where.clear();
	}
	/**
	 * @return 条件列表
	 */
	public List<? extends Criterion> getWheres() {
		// Returns the internal list, not a copy, so clear() on this object is seen by anyone
		// holding the list.
		return where;
	}
	
	/**
	 * @param w where
	 * @return where
	 */
	public Where addWhere(Where w) {
		// Appends all of w's criteria after the current ones. The Criterion objects are shared,
		// not copied, and w is left unchanged.
		this.where.addAll(w.getWheres());
		return this;
	}

	/**
	 * @param index idx
	 * @param <T> t
	 * @return t
	 */
	@SuppressWarnings("unchecked")
	public <T> T getWhere(int index) {
		// The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
		// assignment. An index past the end throws IndexOutOfBoundsException.
		return (T) this.where.get(index);
	}

	/**
	 * @param value value
	 * @return Where
	 */
	public Where idEq(Object value) {
		where.add(Restrictions.idEq(value));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param value v
	 * @return where
	 */
	public Where eq(String propertyName, Object value) {
		where.add(Restrictions.eq(propertyName, value));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param value v
	 * @return where
	 */
	public Where eqOrIsNull(String propertyName, Object value) {
		where.add(Restrictions.eqOrIsNull(propertyName, value));
		return this;
	}

	/**
	 * @param propertyName p		
	 * @param value v
	 * @return where
	 */
	public Where ne(String propertyName, Object value) {
		where.add(Restrictions.ne(propertyName, value));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param value v
	 * @return where
	 */
	public Where neOrIsNotNull(String propertyName, Object value) {
		where.add(Restrictions.neOrIsNotNull(propertyName, value));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param value v
	 * @return where
	 */
	public Where like(String propertyName, Object value) {
		where.add(Restrictions.like(propertyName, value));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param value v
	 * @param matchMode m
	 * @return Where
	 */
	public Where like(String propertyName, String value, MatchMode matchMode) {
		where.add(Restrictions.like(propertyName, value, matchMode));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param value v
	 * @param matchMode m
	 * @return Where
	 */
	public Where ilike(String propertyName, String value, MatchMode matchMode) {
		where.add(Restrictions.ilike(propertyName, value, matchMode));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param value v
	 * @return where
	 */
	public Where ilike(String propertyName, Object value) {
		where.add(Restrictions.ilike(propertyName, value));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param value v
	 * @return where 
	 */
	public Where gt(String propertyName, Object value) {
		where.add(Restrictions.gt(propertyName, value));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param value v
	 * @return where
	 */
	public Where lt(String propertyName, Object value) {
		where.add(Restrictions.lt(propertyName, value));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param value v
	 * @return where
	 */
	public Where le(String propertyName, Object value) {
		where.add(Restrictions.le(propertyName, value));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param value v
	 * @return where
	 */
	public Where ge(String propertyName, Object value) {
		where.add(Restrictions.ge(propertyName, value));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param lo	l
	 * @param hi 	h
	 * @return where
	 */
	public Where between(String propertyName, Object lo, Object hi) {
		where.add(Restrictions.between(propertyName, lo, hi));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param values v
	 * @return Where
	 */
	public Where in(String propertyName, Object[] values) {
		where.add(Restrictions.in(propertyName, values));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param values v
	 * @return Where
	 */
	public Where in(String propertyName, Collection values) {
		where.add(Restrictions.in(propertyName, values));
		return this;
	}

	/**
	 * @param propertyName p
	 * @return Where
	 */
	public Where isNull(String propertyName) {
		where.add(Restrictions.isNull(propertyName));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param otherPropertyName op
	 * @return Where
	 */
	public Where eqProperty(String propertyName, String otherPropertyName) {
		where.add(Restrictions.eqProperty(propertyName, otherPropertyName));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param otherPropertyName op
	 * @return Where
	 */
	public Where neProperty(String propertyName, String otherPropertyName) {
		where.add(Restrictions.neProperty(propertyName, otherPropertyName));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param otherPropertyName op
	 * @return Where
	 */
	public Where ltProperty(String propertyName, String otherPropertyName) {
		where.add(Restrictions.ltProperty(propertyName, otherPropertyName));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param otherPropertyName op
	 * @return Where
	 */
	public Where leProperty(String propertyName, String otherPropertyName) {
		where.add(Restrictions.leProperty(propertyName, otherPropertyName));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param otherPropertyName op
	 * @return Where
	 */
	public Where gtProperty(String propertyName, String otherPropertyName) {
		where.add(Restrictions.gtProperty(propertyName, otherPropertyName));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param otherPropertyName op
	 * @return Where
	 */
	public Where geProperty(String propertyName, String otherPropertyName) {
		where.add(Restrictions.geProperty(propertyName, otherPropertyName));
		return this;
	}

	/**
	 * @param propertyName p
	 * @return Where
	 */
	public Where isNotNull(String propertyName) {
		where.add(Restrictions.isNotNull(propertyName));
		return this;
	}

	/**
	 * @param lhs l
	 * @param rhs r
	 * @return Where
	 */
	public Where and(Where lhs, Where rhs) {
		// Uses only the first criterion of each argument. Later ones are ignored, and an empty
		// Where throws IndexOutOfBoundsException. Under Java overload rules, a call with exactly
		// two Where arguments resolves to this method, not the varargs one.
		Criterion tLhs = lhs.getWhere(0);
		Criterion tRhs = rhs.getWhere(0);
		where.add(Restrictions.and(tLhs, tRhs));
		return this;
	}

	/**
	 * @param predicates p
	 * @return Where
	 */
	public Where and(Where... predicates) {
		// All criteria of all predicates are flattened into one conjunction, so a Where holding
		// several criteria contributes all of them. The initial capacity is the number of
		// predicates, not of criteria.
		Where w = new Where(predicates.length);
		if (predicates != null) {
			for (Where predicate : predicates) {
				w.addWhere(predicate);
			}
		}
		where.add(Restrictions.and(w.getWheres().toArray(new Criterion[0])));
		return this;
	}

	/**
	 * @param lhs l
	 * @param rhs r
	 * @return Where
	 */
	public Where or(Where lhs, Where rhs) {
		Criterion tLhs = lhs.getWhere(0);
		Criterion tRhs = rhs.getWhere(0);
		where.add(Restrictions.or(tLhs, tRhs));
		return this;
	}

	/**
	 * @param predicates p
	 * @return Where
	 */
	public Where or(Where... predicates) {
		// Uses the same flattening as the varargs and, joined as one disjunction. For example,
		// or(a, b, c) with two criteria in a gives a four-term OR. Two arguments alone select
		// or(Where, Where) instead.
		Where w = new Where(predicates.length);
		if (predicates != null) {
			for (Where predicate : predicates) {
				w.addWhere(predicate);
			}
		}
		where.add(Restrictions.or(w.getWheres().toArray(new Criterion[0])));
		return this;
	}

	/**
	 * @param expression e
	 * @return Where
	 */
	public Where not(Where expression) {
		where.add(Restrictions.not(expression.getWhere(0)));
		// Only index 0 of expression is negated, so expression must hold at least one criterion.
		return this;
	}
	
	/**
	 * @param sql s
	 * @param values v
	 * @param types t
	 * @return Where
	 */
	public Where sqlRestriction(String sql, Object[] values, Type[] types) {
		where.add(Restrictions.sqlRestriction(sql, values, types));
		return this;
	}

	/**
	 * @param sql s
	 * @param value v
	 * @param type t
	 * @return Where
	 */
	public Where sqlRestriction(String sql, Object value, Type type) {
		where.add(Restrictions.sqlRestriction(sql, value, type));
		return this;
	}
	
	/**
	 * @param sql s
	 * @return Where
	 */
	public Where sqlRestriction(String sql) {
		where.add(Restrictions.sqlRestriction(sql));
		return this;
	}
	
	/**
	 * @param propertyNameValues p
	 * @return Where
	 */
	public Where allEq(@SuppressWarnings("rawtypes") Map propertyNameValues) {
		where.add(Restrictions.allEq(propertyNameValues));
		return this;
	}

	/**
	 * @param propertyName p
	 * @return Where
	 */
	public Where isEmpty(String propertyName) {
		where.add(Restrictions.isEmpty(propertyName));
		return this;
	}

	/**
	 * @param propertyName p
	 * @return Where
	 */
	public Where isNotEmpty(String propertyName) {
		where.add(Restrictions.isNotEmpty(propertyName));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param size s
	 * @return Where
	 */
	public Where sizeEq(String propertyName, int size) {
		where.add(Restrictions.sizeEq(propertyName, size));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param size s
	 * @return Where
	 */
	public Where sizeNe(String propertyName, int size) {
		where.add(Restrictions.sizeNe(propertyName, size));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param size s
	 * @return Where
	 */
	public Where sizeGt(String propertyName, int size) {
		where.add(Restrictions.sizeGt(propertyName, size));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param size s
	 * @return Where
	 */
	public Where sizeLt(String propertyName, int size) {
		where.add(Restrictions.sizeLt(propertyName, size));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param size s
	 * @return Where
	 */
	public Where sizeGe(String propertyName, int size) {
		where.add(Restrictions.sizeGe(propertyName, size));
		return this;
	}

	/**
	 * @param propertyName p
	 * @param size s
	 * @return Where
	 */
	public Where sizeLe(String propertyName, int size) {
		where.add(Restrictions.sizeLe(propertyName, size));
		return this;
	}

}
