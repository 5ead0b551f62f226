/*
 * Starts dao-context.xml once, takes its GenericDao bean and tests create, read, update, delete,
 * ordered and paged find, count, the turning of an OrderBy into a criteria Order, the extra filter
 * predicate and metamodel init. Every test works on the same database and none removes its rows,
 * so each one uses its own name prefix. This keeps the "query-" and "extended" filters from
 * matching rows left by other tests.
 */
package com.fenrevo.jpa.jpasupport.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrevo.jpa.jpasupport.dao.GenericDao;
import com.fenrevo.jpa.jpasupport.dao.OrderBy;
import com.fenrevo.jpa.jpasupport.dao.orderby.OrderByList;
import com.fenrevo.jpa.jpasupport.dao.orderby.OrderBySingularAttribute;
import com.fenrevo.jpa.jpasupport.dao.orderby.OrderByString;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManagerFactory;
import javax.persistence.LockModeType;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Root;
import javax.persistence.metamodel.Attribute;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The DAO as a user wires it in dao-context.xml: Spring, Hibernate and H2.
 */
class GenericJpaDaoImplTest {

	private static ClassPathXmlApplicationContext context;

	private static GenericDao<Item, ItemFilter, Long> dao;

	@BeforeAll
	@SuppressWarnings("unchecked")
	static void start() {
		context = new ClassPathXmlApplicationContext("dao-context.xml");
		// Looked up by raw type; the unchecked cast is why the warning is suppressed.
		dao = context.getBean(GenericDao.class);
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	private static List<String> names(List<Item> items) {
		return items.stream().map(Item::getName).collect(Collectors.toList());
	}

	@Test
	void createReadUpdateDelete() {
		Item first = dao.create(new Item("crud-1", new Date()));
		Item second = dao.create(new Item("crud-2", new Date()));
		assertNotNull(first.getId());

		assertEquals("crud-1", dao.read(first.getId()).getName());
		assertEquals("crud-2", dao.read(second.getId(), LockModeType.PESSIMISTIC_WRITE).getName());

		first.setName("crud-1b");
		assertEquals("crud-1b", dao.update(first).getName());
		assertEquals("crud-1b", dao.read(first.getId()).getName());

		dao.delete(first.getId());
		// Reading a deleted id gives null rather than an exception.
		assertNull(dao.read(first.getId()));

		// delete by entity takes a managed instance, so the caller reads it in its own transaction
		new TransactionTemplate(context.getBean(PlatformTransactionManager.class))
				.executeWithoutResult(status -> dao.delete(dao.read(second.getId())));
		assertNull(dao.read(second.getId()));
	}

	@Test
	void findOrdersPagesAndCounts() {
		dao.create(new Item("query-b", new Date(2000)));
		dao.create(new Item("query-a", new Date(3000)));
		dao.create(new Item("query-c", new Date(1000)));
		dao.create(new Item("other", new Date(4000)));
		ItemFilter filter = new ItemFilter("query-");

		OrderByList<OrderByString> byName = new OrderByList<>();
		byName.add(new OrderByString("name", false));
		// Names descending give c, b, a, and "other" fails the filter; offset 0 with at most 2
		// gives c and b.
		assertEquals(List.of("query-c", "query-b"), names(dao.find(filter, byName, 0, 2)));
		// Offset 2 skips c and b and leaves only a.
		assertEquals(List.of("query-a"), names(dao.find(filter, byName, 2, 2)));

		OrderByList<OrderBySingularAttribute<Item>> byCreated = new OrderByList<>();
		// The one-argument constructor orders ascending; the created times 1000, 2000 and 3000 put
		// c, b and a in that order.
		byCreated.add(new OrderBySingularAttribute<>(Item_.created));
		assertEquals(List.of("query-c", "query-b", "query-a"), names(dao.find(filter, byCreated, 0, 0)));

		// Count takes no order or paging and gives all three matches.
		assertEquals(3, dao.count(filter));
	}

	private static String attributeName(Order order) {
		// The order's expression is a path whose model is the metamodel attribute, and its name is
		// returned.
		return ((Attribute<?, ?>) ((Path<?>) order.getExpression()).getModel()).getName();
	}

	@Test
	void daoOrderByTurnsIntoOrderByNameOrByAttribute() {
		CriteriaBuilder cb = context.getBean(EntityManagerFactory.class).getCriteriaBuilder();
		Root<Item> root = cb.createQuery(Item.class).from(Item.class);
		// A string name is resolved against the root; false gives a descending Order.
		Order byName = new OrderBy<Item>("name", false).getOrder(cb, root);
		assertFalse(byName.isAscending());
		assertEquals("name", attributeName(byName));
		Order byAttribute = new OrderBy<>(Item_.created).getOrder(cb, root);
		assertTrue(byAttribute.isAscending());
		assertEquals("created", attributeName(byAttribute));
	}

	@Test
	void extendedFilterPredicateIsAndedIntoFind() {
		dao.create(new Item("extended", new Date()));
		ItemFilter filter = new ItemFilter("extended");
		// A disjunction with no terms is always false.
		filter.setPredicate(context.getBean(EntityManagerFactory.class).getCriteriaBuilder().disjunction());

		assertTrue(dao.find(filter, null, 0, 0).isEmpty());
		// Count still finds the row, so the extra predicate only narrows find.
		assertEquals(1, dao.count(filter));
	}

	@Test
	void initMetamodelRunsInItsTransaction() {
		dao.initMetamodel();
		assertNotNull(Item_.name);
	}
}
