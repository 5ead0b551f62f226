/*
 * JPA entity for a person, with a generated id, a name, a birth date, an optimistic-lock version
 * and a many-to-one department, which Main creates and prints.
 */
package com.fenrevo.jpa.example.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Version;

@Entity
public class Person {

	@Id
	@GeneratedValue
	private Long id;

	@Column
	private String name;

	/**
	 * DATE keeps only the calendar day, with no time of day.
	 */
	@Column
	@Temporal(TemporalType.DATE)
	private Date birthDate;

	/**
	 * Set by the provider; toString prints it so that an update's change shows.
	 */
	@Version
	private Integer version;

	@ManyToOne
	private Department department;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	@Override
	public String toString() {
		return "Person[id=" + id + ", name=" + name + ", birthDate=" + birthDate + ", version=" + version + "]";
	}
}
