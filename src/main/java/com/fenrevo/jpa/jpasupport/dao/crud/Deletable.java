package com.fenrevo.jpa.jpasupport.dao.crud;

import java.io.Serializable;

/**
 * Equivalent to the letter D in the CRUD term.
 * 
 * @param <T>
 *            the class of the entity
 * @param <PK>
 *            the class of the primary key
 */
public interface Deletable<T, F, PK extends Serializable> {

	/**
	 * Deletes the instance of T whose primary key is @param primaryKey .
	 * 
	 * @param id
	 *            Primary key of entity.
	 */
	void delete(PK primaryKey);

	/**
	 * Removes the managed instance of @param transientObject .
	 * 
	 * Simple delete method
	 * 
	 * @param transientObject
	 */
	<Q extends T> void delete(Q transientObject);
}
