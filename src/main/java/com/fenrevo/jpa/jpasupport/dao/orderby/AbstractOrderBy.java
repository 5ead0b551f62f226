package com.fenrevo.jpa.jpasupport.dao.orderby;

/**
 * Order-by element: the attribute to order by and the direction.
 * 
 * @param <A>
 *            the way the attribute is named, e.g. a String or a metamodel attribute
 */
public abstract class AbstractOrderBy<A> {

	private A attribute = null;

	/**
	 * Stays false only for the no-argument instance; the one-attribute constructor passes true
	 * instead.
	 */
	private boolean ascending = false;

	/**
	 * The no-argument instance has no attribute set, so isNull() returns true.
	 */
	public AbstractOrderBy() {

	}

	/**
	 * A single attribute orders ascending unless the two-argument constructor says otherwise.
	 */
	public AbstractOrderBy(A attribute) {
		this(attribute, true);
	}

	public AbstractOrderBy(A attribute, boolean ascending) {
		this.attribute = attribute;
		this.ascending = ascending;
	}

	/** The name of the attribute, which order lists compare. */
	public abstract String getAttributeName();

	public A getAttribute() {
		return attribute;
	}

	public boolean isAscending() {
		return ascending;
	}

	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}

	/**
	 * @return <code>true</code> if no attribute is set, otherwise <code>false</code>
	 */
	public boolean isNull() {
		return attribute == null;
	}

}
