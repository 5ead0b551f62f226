package com.fenrevo.jpa.jpasupport.dao.crud;

import java.io.Serializable;

/**
 * Equivalent to the latter R in the aCRUD term.
 * 
 * @param <T>
 * @param <PK>
 */
public interface Readable<T, PK extends Serializable> {
	/**
	 * Response to an entity.
	 * 
	 * Simply calls {@link EntityManager#find()}.
	 * 
	 * @param id
	 *            Primary key of entity.
	 * @return Persistent row or <code>null</code> if not exists.
	 */
	T read(PK primaryKey);
}
