package com.fenrevo.jpa.jpasupport.filter;

import javax.persistence.criteria.Predicate;

/**
 * Interface to support extended where conditions.
 */
public interface ExtendedFilter {
	/**
	 * The predicate must belong to the criteria query it is combined with, so it is set per query.
	 */
	void setPredicate(Predicate predicate);
	Predicate getPredicate();
}
