/*
 * Creates Person rows through the Spring-wired GeneratedPersonDao, then queries, pages and counts
 * those whose name contains a given part, reads, updates and lock-reads the first one created, and
 * deletes it. The first argument is the name part, defaulting to "a", and any further arguments
 * replace the five default names. The try-with-resources closes the Spring context when the run
 * ends.
 */
package com.fenrevo.jpa.example;

import com.fenrevo.jpa.example.dao.generated.GeneratedPersonDao;
import com.fenrevo.jpa.example.model.Person;
import com.fenrevo.jpa.example.model.PersonFilter;
import com.fenrevo.jpa.example.model.Person_;
import com.fenrevo.jpa.jpasupport.dao.orderby.OrderByList;
import com.fenrevo.jpa.jpasupport.dao.orderby.OrderBySingularAttribute;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Usage: Main [part of a name to look for] [names of people to create ...]
 */
public class Main {

	/**
	 * Used both as the offset and as the maximum, so the second query skips two matches and
	 * returns at most two.
	 */
	private static final int PAGE_SIZE = 2;

	public static void main(String[] args) {
		String part = args.length > 0 ? args[0] : "a";
		List<String> names = args.length > 1 ? Arrays.asList(args).subList(1, args.length)
				: Arrays.asList("Anna", "Hannah", "Joanna", "Ben", "Clara");

		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example-context.xml")) {
			GeneratedPersonDao dao = context.getBean(GeneratedPersonDao.class);

			Long id = null;
			for (int i = 0; i < names.size(); i++) {
				Person person = new Person();
				person.setName(names.get(i));
				// Calendar months are zero-based, so the third name (i = 2) gets 1 March 1982.
				person.setBirthDate(new GregorianCalendar(1980 + i, i % 12, 1).getTime());
				// The returned instance is kept because it carries the generated id.
				person = dao.create(person);
				System.out.println("created: " + person);
				// Only the first created id is kept, for the read, update and delete further on.
				if (id == null) {
					id = person.getId();
				}
			}

			PersonFilter filter = new PersonFilter();
			filter.setNameLike(part);
			OrderByList<OrderBySingularAttribute<Person>> byNameDescending = new OrderByList<>();
			byNameDescending.add(new OrderBySingularAttribute<>(Person_.name, false));
			// A first result and maximum of 0 and 0 return every match.
			System.out.println("names containing '" + part + "', by name descending: "
					+ dao.find(filter, byNameDescending, 0, 0));
			System.out.println("second page of " + PAGE_SIZE + ": " + dao.find(filter, byNameDescending, PAGE_SIZE, PAGE_SIZE));
			System.out.println("count: " + dao.count(filter));

			Person person = dao.read(id);
			System.out.println("read: " + person);
			person.setName(person.getName() + " (updated)");
			System.out.println("updated: " + dao.update(person));
			// The version printed here has moved on from the one the update started from.
			System.out.println("read with lock mode OPTIMISTIC: " + dao.read(id, LockModeType.OPTIMISTIC));

			dao.delete(id);
			// An empty filter sets no condition, so the count covers every remaining row.
			System.out.println("deleted " + id + ", count of all: " + dao.count(new PersonFilter()));
		}
	}
}
