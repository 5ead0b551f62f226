// Test data: an entity that AnnotationProcessorsTest runs the processors on.
package shop.model;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * Inherits its id and version from Person, so it declares no Id of its own.
 */
@Entity
public class Employee extends Person {
	@Column
	private BigDecimal salary;
}
