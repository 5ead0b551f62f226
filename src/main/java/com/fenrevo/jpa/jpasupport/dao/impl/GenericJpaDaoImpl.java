/*
 * Base JPA implementation of the DAO contract for one entity class. A subclass supplies only
 * createWhereCondition, and both count and find build Criteria queries over the class given to the
 * constructor using that predicate. find also ANDs in an ExtendedFilter predicate, applies sort
 * orders through OrderByUtil, and then sets the first row and an optional row limit before running
 * the query. Create, read, update and delete map onto persist, find, merge and remove of the
 * injected EntityManager, each under a Spring transaction that is read-only for queries.
 */
package com.fenrevo.jpa.jpasupport.dao.impl;

import com.fenrevo.jpa.jpasupport.dao.GenericDao;
import com.fenrevo.jpa.jpasupport.dao.orderby.AbstractOrderBy;
import com.fenrevo.jpa.jpasupport.dao.orderby.OrderByList;
import com.fenrevo.jpa.jpasupport.dao.orderby.OrderByUtil;
import com.fenrevo.jpa.jpasupport.filter.ExtendedFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.transaction.annotation.Transactional;

public abstract class GenericJpaDaoImpl<T, F, PK extends Serializable> implements GenericDao<T, F, PK> {
	// CHECKSTYLE IGNORE VisibilityModifier FOR 2 LINES
	@PersistenceContext
	protected EntityManager em = null;

	/**
	 * Entity class used as the query root and as the class passed to EntityManager.find; it is set
	 * once by the constructor.
	 */
	protected Class<T> type = null;

	public GenericJpaDaoImpl(Class<T> type) {
		this.type = type;
	}

	/**
	 * Fills order by elements to the query.
	 * 
	 * @param root
	 *            the root for the query
	 * @param criteriaQuery
	 *            based on a builder
	 * @param orderByList
	 *            list of the order by elements
	 * @return the filled query
	 */
	protected CriteriaQuery<T> addOrderBy(Root<T> root, CriteriaQuery<T> criteriaQuery,
			OrderByList<? extends AbstractOrderBy<?>> orderByList) {
		if ((orderByList != null) && (orderByList.size() > 0)) {
			// Only the first element is checked: a null or isNull first entry means no ORDER BY is
			// added for the whole list.
			if ((orderByList.get(0) == null) || orderByList.get(0).isNull()) {
				return criteriaQuery;
			}
			CriteriaBuilder cb = em.getCriteriaBuilder();
			List<Order> orders = new ArrayList<Order>(orderByList.size());
			for (AbstractOrderBy<?> orderBy : orderByList) {
				// Each entry becomes one Order in list order, so the first element is the primary
				// sort key.
				orders.add(OrderByUtil.getOrder(orderBy, cb, root));
			}
			criteriaQuery.orderBy(orders);
		}
		return criteriaQuery;
	}

	/**
	 * For example, firstResult 20 with maxResults 10 returns rows 21 to 30, while maxResults 0 or
	 * negative keeps only the offset.
	 */
	protected TypedQuery<T> addPagination(TypedQuery<T> typedQuery, int firstResult, int maxResults) {
		typedQuery.setFirstResult(firstResult);
		// if max results is zero, JPA should not use pagination
		if (maxResults > 0) {
			typedQuery.setMaxResults(maxResults);
		}
		return typedQuery;
	}

	@Override
	@Transactional(readOnly = true)
	public int count(F filter) {
		CriteriaBuilder cb = em.getCriteriaBuilder();
		CriteriaQuery<Long> countCriteriaQuery = cb.createQuery(Long.class);
		Root<T> root = countCriteriaQuery.from(type);
		// Count uses only the subclass predicate; the ExtendedFilter predicate that find adds is
		// not applied here.
		countCriteriaQuery.where(createWhereCondition(root, filter));
		countCriteriaQuery.select(cb.count(root));
		TypedQuery<Long> countTypedQuery = em.createQuery(countCriteriaQuery);
		// The Long count is narrowed to int by intValue.
		return countTypedQuery.getSingleResult().intValue();
	}

	@Override
	@Transactional(readOnly = false)
	public <Q extends T> Q create(Q newInstance) {
		em.persist(newInstance);
		return newInstance;
	}

	protected abstract Predicate createWhereCondition(Root<T> root, F filter);

	@Override
	@Transactional(readOnly = false)
	public void delete(PK primaryKey) {
		// Loads the entity by key first, so that remove receives a managed instance.
		delete(read(primaryKey));
	}

	@Override
	@Transactional(readOnly = false)
	public <Q extends T> void delete(Q transientObject) {
		em.remove(transientObject);
	}

	/**
	 * @param filter
	 *            Filter to define the query parameters
	 * @param orderByList
	 *            Order by elements
	 * @param firstResult
	 *            Index of the first result
	 * @param maxResults
	 *            Maximum number of results, no limit if not positive
	 */
	@Override
	@Transactional(readOnly = true)
	public List<T> find(F filter, OrderByList<? extends AbstractOrderBy<?>> orderByList, int firstResult, int maxResults) {
		CriteriaBuilder cb = em.getCriteriaBuilder();
		CriteriaQuery<T> criteriaQuery = cb.createQuery(type);
		Root<T> root = criteriaQuery.from(type);
		Predicate where = createWhereCondition(root, filter);
		where = extendWhereCondition(where, filter);
		criteriaQuery.where(where);
		addOrderBy(root, criteriaQuery, orderByList);
		TypedQuery<T> typedQuery = em.createQuery(criteriaQuery);
		addPagination(typedQuery, firstResult, maxResults);
		return typedQuery.getResultList();
	}

	/**
	 * Returns where unchanged unless filter is an ExtendedFilter with a non-null predicate, in
	 * which case the two conditions are combined with AND.
	 */
	protected Predicate extendWhereCondition(Predicate where, F filter) {
		if (filter instanceof ExtendedFilter) {
			CriteriaBuilder cb = em.getCriteriaBuilder();
			Predicate extendedPredicate = ((ExtendedFilter) filter).getPredicate();
			if (extendedPredicate != null) {
				return cb.and(where, extendedPredicate);
			}
		}
		return where;
	}

	@Override
	@Transactional(readOnly = true)
	public void initMetamodel() {
		em.flush();
		em.getMetamodel();
	}

	@Override
	@Transactional(readOnly = true)
	public T read(PK primaryKey) {
		return em.find(type, primaryKey);
	}

	@Override
	@Transactional(readOnly = false)
	public <Q extends T> Q update(Q transientObject) {
		// merge returns a managed copy, so callers must keep using the returned instance rather
		// than the argument.
		return em.merge(transientObject);
	}

	@Override
	@Transactional(readOnly = false)
	public T read(PK primaryKey, LockModeType lockMode) {
		// The locking find runs in a writable transaction, because lock modes other than NONE need
		// an active one.
		return em.find(type, primaryKey, lockMode);
	}
}
