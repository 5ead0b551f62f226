/*
 * Runs the same steps against two order lists: the orderby package's OrderByList with
 * OrderByString, and this package's OrderByList with OrderBy.
 */
package com.fenrevo.jpa.jpasupport.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrevo.jpa.jpasupport.dao.orderby.OrderByString;

import org.junit.jupiter.api.Test;

/**
 * The rules of both order lists: the newest key leads, the leading key flips, a key from behind
 * comes back ascending, maxSize trims.
 */
class OrderByListTest {

	@Test
	void orderbyListRules() {
		// Fully qualified because this package's own OrderByList is also in scope.
		com.fenrevo.jpa.jpasupport.dao.orderby.OrderByList<OrderByString> list = new com.fenrevo.jpa.jpasupport.dao.orderby.OrderByList<>();
		list.add(new OrderByString("name"));
		list.add(new OrderByString("date"));
		// The leading "date" was ascending, so the re-added one is flipped to descending even
		// though it asks for ascending.
		list.add(new OrderByString("date", true));
		assertEquals("date", list.get(0).getAttributeName());
		assertFalse(list.get(0).isAscending());
		assertEquals(2, list.size());

		// "name" was not leading, so it comes back ascending despite the false.
		list.add(new OrderByString("name", false));
		assertEquals("name", list.get(0).getAttributeName());
		assertTrue(list.get(0).isAscending());
		assertEquals("date", list.get(1).getAttributeName());

		list.setMaxSize(2);
		// The list is full at two, so the last entry, "date", is dropped before "id" goes in
		// front.
		list.add(new OrderByString("id"));
		assertEquals(2, list.size());
		assertEquals("id", list.get(0).getAttributeName());
		assertEquals("name", list.get(1).getAttributeName());
	}

	@Test
	void daoOrderByListRules() {
		// This list takes its first element through the constructor.
		OrderByList<Object> list = new OrderByList<>(new OrderBy<>("name"));
		list.add(new OrderBy<>("date"));
		list.add(new OrderBy<>("date", true));
		assertEquals("date", list.get(0).getName());
		assertFalse(list.get(0).isAscending());
		assertEquals(2, list.size());

		list.add(new OrderBy<>("name", false));
		assertEquals("name", list.get(0).getName());
		assertTrue(list.get(0).isAscending());
		assertEquals("date", list.get(1).getName());

		list.setMaxSize(2);
		list.add(new OrderBy<>("id"));
		assertEquals(2, list.size());
		assertEquals("id", list.get(0).getName());
		assertEquals("name", list.get(1).getName());
	}
}
