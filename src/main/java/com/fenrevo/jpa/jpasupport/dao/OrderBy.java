/*
 * Describes one sort key for a JPA criteria query, naming the attribute either through a static
 * metamodel SingularAttribute or through a plain attribute name, with the byAttribute flag
 * choosing which of the two fields is used. getOrder turns the key into a CriteriaBuilder
 * ascending or descending Order on a given path. The sameAttribute overloads compare keys by
 * attribute name across both forms. equals, hashCode and toString work by reflection over the
 * fields, so direction counts for equality but not for sameAttribute.
 */
package com.fenrevo.jpa.jpasupport.dao;

import java.io.Serializable;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.metamodel.SingularAttribute;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ReflectionToStringBuilder;

/**
 * Order Object for criteria queries.
 * 
 * 
 * 
 * @param <T>
 *            Persistent entity class.
 */
public class OrderBy<T> implements Serializable {

	/**
	 * Set only by the metamodel constructors; null otherwise.
	 */
	private SingularAttribute<T, ? extends Object> attribute = null;

	private String attributeName = null;

	private boolean ascending = false;

	/**
	 * Decides whether getName, sameAttribute and getOrder read attribute or attributeName.
	 */
	private boolean byAttribute = false;

	/**
	 * Leaves both names null and byAttribute false, so isNull returns true; the direction defaults
	 * to descending here, unlike the one-argument constructors.
	 */
	public OrderBy() {

	}

	public OrderBy(SingularAttribute<T, ? extends Object> attribute) {
		this(attribute, true);
	}

	public OrderBy(SingularAttribute<T, ? extends Object> attribute, boolean ascending) {
		if (attribute == null) {
			throw new NullPointerException(
					"Parameter 'attribute' is null! Static metamodel is not initialized. "
							+ "Invoke GenericDao.initMetamodel() first, or use one of the following constructors: OrderBy(String), OrderBy(String, boolean)");
		}
		this.attribute = attribute;
		this.ascending = ascending;
		this.byAttribute = true;
	}

	public OrderBy(String attributeName) {
		this(attributeName, true);
	}

	public OrderBy(String attributeName, boolean ascending) {
		if (attributeName == null) {
			throw new NullPointerException("Parameter 'attributeName' is null! ");
		}
		this.attributeName = attributeName;
		this.ascending = ascending;
		this.byAttribute = false;
	}

	public String getName() {
		if (byAttribute) {
			return this.attribute.getName();
		} else {
			return this.attributeName;
		}
	}

	/**
	 * 
	 * @return <code>true</code> if it is a null object, otherwise return
	 * <code>false</code>
	 */
	public boolean isNull() {
		// The other constructors reject null names and there are no name setters, so only a
		// no-argument instance is null.
		return (byAttribute && attribute == null) || (!byAttribute && attributeName == null);
	}

	/**
	 * Compares the attribute of the orderBy object to the parameter, and return
	 * <code>true</code> or <code>false</code>.
	 * 
	 * @param comparedAttribute
	 * @return
	 */
	public boolean sameAttribute(String comparedAttribute) {
		if (comparedAttribute == null) {
			return false;
		}
		if (byAttribute) {
			return comparedAttribute.equals(attribute.getName());
		} else {
			return comparedAttribute.equals(attributeName);
		}
	}

	public boolean sameAttribute(SingularAttribute<T, ? extends Object> comparedAttribute) {
		if (comparedAttribute == null) {
			return false;
		}
		if (byAttribute) {
			// Matches on name alone, e.g. two metamodel attributes both named "id".
			return comparedAttribute.getName().equals(attribute.getName());
		} else {
			return sameAttribute(comparedAttribute.getName());
		}
	}

	public boolean sameAttribute(OrderBy<T> comparedOrderBy) {
		if (this == comparedOrderBy) {
			return true;
		}
		if (comparedOrderBy == null) {
			return false;
		}
		// Dispatches on the other key's form, so a key built from "name" matches one built from a
		// metamodel attribute named "name".
		if (comparedOrderBy.byAttribute) {
			return this.sameAttribute(comparedOrderBy.attribute);
		} else {
			return this.sameAttribute(comparedOrderBy.attributeName);
		}
	}

	@Deprecated
	public Expression<? extends Object> getExpression(Path<T> path) {
		if (byAttribute) {
			return path.get(attribute);
		} else {
			return path.get(attributeName);
		}
	}

	/**
	 * For example, new OrderBy<>("name", false) yields cb.desc(path.get("name")); a string name is
	 * only resolved here, where JPA throws IllegalArgumentException for an unknown attribute.
	 */
	public Order getOrder(CriteriaBuilder cb, Path<T> path) {
		if (byAttribute) {
			if (ascending) {
				return cb.asc(path.get(attribute));
			} else {
				return cb.desc(path.get(attribute));
			}
		} else {
			if (ascending) {
				return cb.asc(path.get(attributeName));
			} else {
				return cb.desc(path.get(attributeName));
			}
		}
	}

	public boolean isAscending() {
		return ascending;
	}

	public boolean isDescending() {
		return !ascending;
	}

	/**
	 * Direction is the only field changeable after construction; OrderByList flips it when a key
	 * is re-added.
	 */
	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}

	@Override
	public int hashCode() {
		// Includes ascending, so calling setAscending changes the hash of a key already stored in
		// a hash-based collection.
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	@Override
	public String toString() {
		return ReflectionToStringBuilder.reflectionToString(this);
	}

}
