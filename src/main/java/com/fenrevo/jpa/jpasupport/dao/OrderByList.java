/*
 * Keeps a short history of sort keys, newest first and at most maxSize entries (5 by default).
 * Adding a key removes earlier keys on the same attribute and puts the new key at the front. A
 * repeat of the leading key reverses its direction, and a repeat of any other key becomes
 * ascending. For example, with [name asc, id desc], adding a key on name gives [name desc, id
 * desc].
 */
package com.fenrevo.jpa.jpasupport.dao;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class for storing OrderBy objects.
 * 
 * 
 * 
 * @param <T>
 *            Persistent entity class.
 */
public class OrderByList<T> extends ArrayList<OrderBy<T>> {

	private int maxSize = 5;

	public OrderByList() {

	}

	public OrderByList(OrderBy<T> orderBy) {

		add(orderBy);
	}

	@Override
	public void add(int index, OrderBy<T> element) {
		if (this.size() == maxSize) {
			this.remove(maxSize - 1);
		}
		super.add(index, element);
	}

	@Override
	public boolean add(OrderBy<T> newOrderBy) {
		Iterator<OrderBy<T>> iterator = iterator();

		System.out.println("newOrderBy = " + newOrderBy);

		boolean first = true;
		while (iterator.hasNext()) {
			OrderBy<T> orderBy = iterator.next();
			System.out.println("orderBy = " + orderBy);
			if (orderBy.sameAttribute(newOrderBy)) {
				// re-adding the leading attribute toggles its direction
				if (first) {
					// Overwrites the direction of the caller's object.
					newOrderBy.setAscending(!orderBy.isAscending());
				} else {
					newOrderBy.setAscending(true);
				}
				// Removes through the iterator to avoid ConcurrentModificationException.
				iterator.remove();
			}
			first = false;
		}
		// Goes through add(int, ...) so the size cap applies; always returns true.
		this.add(0, newOrderBy);
		return true;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
}
