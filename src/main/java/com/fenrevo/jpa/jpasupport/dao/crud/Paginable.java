package com.fenrevo.jpa.jpasupport.dao.crud;

import com.fenrevo.jpa.jpasupport.dao.orderby.AbstractOrderBy;
import com.fenrevo.jpa.jpasupport.dao.orderby.OrderByList;

import java.io.Serializable;
import java.util.List;

/**
 * Equivalent to the letter R in th CRUD term, reads multiple rows of the entity.
 * 
 * @param <T>
 * @param <PK>
 */
public interface Paginable<T, F, PK extends Serializable> extends Readable<T, PK> {
	/**
	 * Counts the number of rows at the given filter.
	 * 
	 * Counts the rows matching the condition built from the filter object.
	 * 
	 * 
	 * @param filter
	 *            Persistent Entity Object with values for filtering the rows.
	 * @return the number of rows effected by the filter condition.
	 */
	int count(F filter);

	/**
	 * Response to all object which satisfies the filter criterias.
	 * 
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
	List<T> find(F filter, OrderByList<? extends AbstractOrderBy<?>> orderById, int firstResult, int maxResults);
}
