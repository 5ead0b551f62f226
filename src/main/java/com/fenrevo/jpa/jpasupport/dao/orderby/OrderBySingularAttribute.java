/*
 * Sort key given as a typed metamodel attribute of entity M; OrderByUtil.getOrder turns it into an
 * ascending or descending Order through path.get on that attribute.
 */
package com.fenrevo.jpa.jpasupport.dao.orderby;

import javax.persistence.metamodel.SingularAttribute;

public class OrderBySingularAttribute<M> extends AbstractOrderBy<SingularAttribute<M, ? extends Object>> {

	public OrderBySingularAttribute() {
		super();
	}

	public OrderBySingularAttribute(SingularAttribute<M, ? extends Object> attribute) {
		super(attribute);
	}

	public OrderBySingularAttribute(SingularAttribute<M, ? extends Object> attribute, boolean ascending) {
		super(attribute, ascending);
	}

	public String getAttributeName() {
		return getAttribute().getName();
	}

}
