package com.fenrevo.jpa.jpasupport.dao;

import com.fenrevo.jpa.jpasupport.dao.crud.Deletable;
import com.fenrevo.jpa.jpasupport.dao.crud.Paginable;

import java.io.Serializable;

import javax.persistence.LockModeType;

/**
 * Abstract class for all DAO needs.
 * 
 * DAO contract for one entity type T keyed by PK; every query method takes a filter entity whose
 * set values become the WHERE condition.
 * 
 * @param <T>
 * @param <F>
 * @param <PK>
 */
public interface GenericDao<T, F, PK extends Serializable> extends Paginable<T, F, PK>, Deletable<T, F, PK> {
	/**
	 * Generate native object and writes it into the database.
	 * 
	 * Simply generate an {@link EntityManager#persist(Object)}
	 * 
	 * @param transientObject
	 * @return
	 */
	<Q extends T> Q create(Q newInstance);

	/**
	 * Initializes the metamodel by flushing the entity manager and requesting its metamodel.
	 * 
	 * Have to call this after entityManager injected.
	 */
	void initMetamodel();

	/** Reads the entity with the given lock mode. */
	T read(PK primaryKey, LockModeType lockModeType);

	/**
	 * Executes update and response to container object.
	 * 
	 * Simply update an entity
	 * 
	 * @param transientObject
	 * @return
	 */
	<Q extends T> Q update(Q transientObject);
}
