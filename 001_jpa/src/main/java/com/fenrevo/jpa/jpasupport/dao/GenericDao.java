package com.fenrevo.jpa.jpasupport.dao;

import java.io.Serializable;
import java.util.List;

/**
 * DAO contract for one entity type T keyed by PK; every query method takes a filter entity whose
 * set values become the WHERE condition.
 */
public interface GenericDao<T, PK extends Serializable> {

    /**
     * Counts the rows matching the condition built from the filter object.
     * 
     * 
     * @param filter
     *            Persistent Entity Object with values for filtering the rows.
     * @return the number of rows effected by the filter condition.
     */
    Integer count(T filter);

    /**
     * Simply generate an {@link EntityManager#persist(Object)}
     * 
     * @param transientObject
     * @return
     */
    T create(T transientObject);

    /**
     * 
     * @param id
     *            Primary key of entity.
     */
    void delete(PK id);

    /**
     * Simple delete method
     * 
     * @param transientObject
     */
    void delete(T transientObject);

    /**
     * Finds all rows which follow the criteria given by the filter Object.
     * 
     * @param filter
     *            Persistent Entity Object with values for filtering the rows.
     * @param orderByList
     *            List of OrderBy objects.
     * 
     * @param firstResult
     *            Beginning of result set, starts with zero.
     * @param maxResults
     *            Limit the results. If zero, it will not add setMaxResults()
     *            method to TypedQuery, so it is the same as maxResults =
     *            Integer.MAX_VALUE.
     * @return A set of rows according the passed parameters.
     */
    List<T> find(T filter, OrderByList<T> orderByList, int firstResult, int maxResults);

    /**
     * Have to call this after entityManager injected.
     */
    void initMetamodel();

    /**
     * Simply calls {@link EntityManager#find()}.
     * 
     * @param id
     *            Primary key of entity.
     * @return Persistent row or <code>null</code> if not exists.
     */
    T read(PK id);

    /**
     * Simply update an entity
     * 
     * @param transientObject
     * @return
     */
    T update(T transientObject);

}
