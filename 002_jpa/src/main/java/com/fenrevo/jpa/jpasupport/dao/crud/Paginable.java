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
	/** Counts the number of rows at the given filter. */
	int count(F filter);

	/** Response to all object which satisfies the filter criterias. */
	List<T> find(F filter, OrderByList<? extends AbstractOrderBy<?>> orderById, int firstResult, int maxResults);
}
