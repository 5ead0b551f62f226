package com.fenrevo.jpa.jpasupport.dao.impl;

import com.fenrevo.jpa.jpasupport.filter.ExtendedFilter;

import javax.persistence.criteria.Predicate;

/**
 * Test filter: the part of the name to look for, and an extra predicate.
 */
public class ItemFilter implements ExtendedFilter {

	private final String nameLike;

	/**
	 * Set only by the test that adds an extra condition to find.
	 */
	private Predicate predicate;

	public ItemFilter(String nameLike) {
		this.nameLike = nameLike;
	}

	public String getNameLike() {
		return nameLike;
	}

	public void setPredicate(Predicate predicate) {
		this.predicate = predicate;
	}

	public Predicate getPredicate() {
		return predicate;
	}
}
