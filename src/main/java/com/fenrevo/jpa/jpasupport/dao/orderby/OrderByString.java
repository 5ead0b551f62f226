package com.fenrevo.jpa.jpasupport.dao.orderby;

/**
 * Order-by element naming an attribute by its name string.
 */
public class OrderByString extends AbstractOrderBy<String> {

	public OrderByString() {
		super();
	}

	public OrderByString(String attribute) {
		super(attribute);
	}

	public OrderByString(String attribute, boolean ascending) {
		super(attribute, ascending);
	}

	/**
	 * The string itself is the compared name; it is null for the no-argument instance.
	 */
	public String getAttributeName() {
		return getAttribute();
	}

}
