/*
 * Test entity with a generated id, a name the filter matches on, and a created time the find test
 * sorts by.
 */
package com.fenrevo.jpa.jpasupport.dao.impl;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Test entity; hibernate-jpamodelgen writes its static metamodel Item_ at test compile.
 */
@Entity
public class Item {

	@Id
	@GeneratedValue
	private Long id;

	@Column
	private String name;

	/**
	 * TIMESTAMP keeps the time of day, which is needed to order rows whose created values are one
	 * second apart.
	 */
	@Column
	@Temporal(TemporalType.TIMESTAMP)
	private Date created;

	public Item() {
	}

	public Item(String name, Date created) {
		this.name = name;
		this.created = created;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
