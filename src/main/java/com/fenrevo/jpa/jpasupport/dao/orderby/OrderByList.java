package com.fenrevo.jpa.jpasupport.dao.orderby;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class for storing order-by elements, the newest key first; entries are compared by attribute
 * name.
 * 
 * @param <E>
 *            the kind of order-by element
 */
public class OrderByList<E extends AbstractOrderBy<?>> extends ArrayList<E> {

	/**
	 * Upper bound on entries; add(int, E) drops the last one when the list is exactly this full.
	 */
	private int maxSize = 5;

	@Override
	public void add(int index, E element) {
		if (this.size() == maxSize) {
			this.remove(maxSize - 1);
		}
		super.add(index, element);
	}

	@Override
	public boolean add(E newOrderBy) {
		// Every earlier entry with the same name is removed, so each attribute appears at most
		// once.
		Iterator<E> iterator = iterator();
		boolean first = true;
		while (iterator.hasNext()) {
			E orderBy = iterator.next();
			if (orderBy.getAttributeName().equals(newOrderBy.getAttributeName())) {
				// Re-adding the leading attribute flips its direction; a secondary key comes back
				// ascending.
				if (first) {
					newOrderBy.setAscending(!orderBy.isAscending());
				} else {
					newOrderBy.setAscending(true);
				}
				iterator.remove();
			}
			// Cleared after index 0 whether or not it matched, so only the current leading key can
			// flip.
			first = false;
		}
		// Goes through add(int, E) after duplicates are gone. Example: [date desc, name asc] plus
		// name gives [name asc, date desc] with no trim.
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
