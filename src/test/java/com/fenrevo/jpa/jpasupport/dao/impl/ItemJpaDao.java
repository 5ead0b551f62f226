package com.fenrevo.jpa.jpasupport.dao.impl;

import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

/**
 * Test DAO: the rows whose name contains the filter's part.
 */
public class ItemJpaDao extends GenericJpaDaoImpl<Item, ItemFilter, Long> {

	public ItemJpaDao() {
		super(Item.class);
	}

	@Override
	protected Predicate createWhereCondition(Root<Item> root, ItemFilter filter) {
		// The part is wrapped in % so it matches anywhere in the name; a null part becomes the
		// text null.
		return em.getCriteriaBuilder().like(root.get(Item_.name), "%" + filter.getNameLike() + "%");
	}
}
