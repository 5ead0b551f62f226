// Test data: an entity that AnnotationProcessorsTest runs the processors on.
package shop.model;

import java.util.Date;
import java.util.Locale;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Version;

@Entity
public class Person {
	@Id
	private Long id;

	@Column
	private String name;

	@Column
	private Date birthDate;

	@Column
	private Boolean active;

	/**
	 * The filter test expects a List localeIn and a Locale localeEq for this field.
	 */
	@Column
	private Locale locale;

	/**
	 * The filter test expects no filter field for this version.
	 */
	@Version
	private Integer version;

	/**
	 * The filter test expects a List departmentIn and a Long departmentEq here.
	 */
	@ManyToOne
	private Department department;
}
