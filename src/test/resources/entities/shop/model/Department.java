// Test data: an entity that AnnotationProcessorsTest runs the processors on. Its sources are
// compiled in name order, so this Column field before the Id is the first that javac records.
package shop.model;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

@Entity
public class Department {
	@Column
	private char code;

	@Id
	private long id;

	@Column
	private String name;

	@ManyToOne
	private Office office;

	/**
	 * mappedBy must name the field in Person that holds the owning ManyToOne.
	 */
	@OneToMany(mappedBy = "department")
	private List<Person> people;
}
