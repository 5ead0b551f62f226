// Test data: an entity that AnnotationProcessorsTest runs the processors on.
package shop.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class Department {
	@Id
	private Long id;

	@Column
	private String name;
}
