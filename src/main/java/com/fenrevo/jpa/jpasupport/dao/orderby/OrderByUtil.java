package com.fenrevo.jpa.jpasupport.dao.orderby;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;

/**
 * Converts an order-by element into a Criteria API Order on the given path.
 */
public class OrderByUtil {

	/**
	 * Returns an Order object to make it possible to make an order by with it.
	 * 
	 * @param orderBy
	 *            the info about the order
	 * @param cb
	 *            builder for the order
	 * @param path
	 *            the path for the order
	 * @return an Order object
	 */
	@SuppressWarnings("unchecked")
	public static <T> Order getOrder(AbstractOrderBy orderBy, CriteriaBuilder cb, Path<T> path) {
		// Direction comes from isAscending; any other AbstractOrderBy subtype yields null, which
		// the caller passes on into the order list.
		if (orderBy instanceof OrderByString) {
			OrderByString o = ((OrderByString) orderBy);
			if (o.isAscending()) {
				return cb.asc(path.get(o.getAttribute()));
			} else {
				return cb.desc(path.get(o.getAttribute()));
			}
		} else if (orderBy instanceof OrderBySingularAttribute) {
			OrderBySingularAttribute<T> o = ((OrderBySingularAttribute<T>) orderBy);
			if (o.isAscending()) {
				return cb.asc(path.get(o.getAttribute()));
			} else {
				return cb.desc(path.get(o.getAttribute()));
			}
		}
		return null;
	}

}
