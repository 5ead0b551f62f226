// Test data: an entity that AnnotationProcessorsTest runs the processors on.
package shop.model;

import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Holds only a UUID id; it is the target of Department.office.
 */
@Entity
public class Office implements Cloneable {
	@Id
	private UUID id;
}
