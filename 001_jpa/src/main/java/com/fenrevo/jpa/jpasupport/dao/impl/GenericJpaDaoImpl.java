package com.fenrevo.jpa.jpasupport.dao.impl;

import com.fenrevo.jpa.jpasupport.dao.GenericDao;
import com.fenrevo.jpa.jpasupport.dao.OrderBy;
import com.fenrevo.jpa.jpasupport.dao.OrderByList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.transaction.annotation.Transactional;

/**
 * Subclasses supply the entity class and the filter-to-predicate mapping in createWhereCondition.
 */
public abstract class GenericJpaDaoImpl<T, PK extends Serializable> implements GenericDao<T, PK> {

    @PersistenceContext
    protected EntityManager em = null;

    protected Class<T> type = null;

    public GenericJpaDaoImpl(Class<T> type) {
        super();

        this.type = type;
    }

    protected CriteriaQuery<T> addOrderBy(Root<T> root, CriteriaQuery<T> criteriaQuery,
            OrderByList<T> orderByObject) {
        if ((orderByObject == null) || (orderByObject.size() <= 0)) {
            return criteriaQuery;
        }
        // A null or empty leading entry skips ordering entirely, even if later entries are valid.
        if ((orderByObject.get(0) == null) || orderByObject.get(0).isNull()) {
            return criteriaQuery;
        }
        CriteriaBuilder cb = em.getCriteriaBuilder();

        List<Order> orders = new ArrayList<Order>(orderByObject.size());
        for (OrderBy<T> orderBy : orderByObject) {
            orders.add(orderBy.getOrder(cb, root));
        }

        criteriaQuery.orderBy(orders);

        return criteriaQuery;
    }

    protected TypedQuery<T> addPagination(TypedQuery<T> typedQuery, int firstResult, int maxResults) {
        typedQuery.setFirstResult(firstResult);
        // Zero or a negative value leaves the result unbounded; firstResult is always applied.
        if (maxResults > 0) {
            typedQuery.setMaxResults(maxResults);
        }
        return typedQuery;
    }

    @Override
    @Transactional(readOnly = true)
    public Integer count(T filter) {

        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<Long> countCriteriaQuery = cb.createQuery(Long.class);
        Root<T> root = countCriteriaQuery.from(type);

        countCriteriaQuery.where(createWhereCondition(root, filter));

        countCriteriaQuery.select(cb.count(root));

        TypedQuery<Long> countTypedQuery = em.createQuery(countCriteriaQuery);

        // The Long count is narrowed to int and wraps past Integer.MAX_VALUE.
        return countTypedQuery.getSingleResult().intValue();
    }

    @Override
    @Transactional(readOnly = false)
    public T create(T newInstance) {
        em.persist(newInstance);
        return newInstance;
    }

    protected abstract Predicate createWhereCondition(Root<T> root, T filter);

    @Override
    @Transactional(readOnly = false)
    public void delete(PK id) {
        // read returns null for an unknown id, and that null is passed on to remove.
        T persistentInstance = read(id);
        delete(persistentInstance);
    }

    @Override
    @Transactional(readOnly = false)
    public void delete(T persistentInstance) {
        em.remove(persistentInstance);
    }

    @Override
    @Transactional(readOnly = true)
    public List<T> find(T filter, OrderByList<T> orderByObject, int firstResult, int maxResults) {

        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<T> criteriaQuery = cb.createQuery(type);
        Root<T> root = criteriaQuery.from(type);

        criteriaQuery.where(createWhereCondition(root, filter));
        // Ordering must be added before createQuery, because the typed query is built from the
        // criteria query as it is at that moment.
        addOrderBy(root, criteriaQuery, orderByObject);

        TypedQuery<T> typedQuery = em.createQuery(criteriaQuery);
        addPagination(typedQuery, firstResult, maxResults);

        List<T> result = typedQuery.getResultList();

        return result;

    }

    @Override
    @Transactional(readOnly = true)
    public void initMetamodel() {
        // Calling getMetamodel forces the provider to build its metamodel, which fills the static
        // metamodel attributes used by OrderBy.
        em.getMetamodel();

    }

    @Override
    @Transactional(readOnly = true)
    public T read(PK id) {
        return em.find(type, id);
    }

    @Override
    @Transactional(readOnly = false)
    public T update(T transientObject) {

        // merge returns the managed copy; the argument itself stays detached.
        return em.merge(transientObject);
    }

}
