/*
 * Entity with a generated Long id and a name, referenced by Person's department.
 */
package com.fenrevo.jpa.example.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class Department {

	@Id
	@GeneratedValue
	private Long id;

	@Column
	private String name;
}
