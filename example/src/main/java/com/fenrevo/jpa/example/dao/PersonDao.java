package com.fenrevo.jpa.example.dao;

import com.fenrevo.jpa.example.dao.generated.impl.GeneratedPersonJpaDaoImpl;
import com.fenrevo.jpa.example.model.Person;
import com.fenrevo.jpa.example.model.PersonFilter;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

/**
 * The person DAO: the condition is built from the set values of PersonFilter with the generated
 * predicate methods, joined with and, or with or when andSearch is false.
 */
public class PersonDao extends GeneratedPersonJpaDaoImpl {

	/**
	 * Adds one predicate for each filter value that is set. Unset values add nothing.
	 */
	@Override
	protected Predicate createWhereCondition(Root<Person> root, PersonFilter filter) {
		CriteriaBuilder cb = em.getCriteriaBuilder();
		List<Predicate> predicates = new ArrayList<Predicate>();
		if (filter.getIdEq() != null) {
			predicates.add(idEquals(root, filter.getIdEq()));
		}
		if (filter.getNameLike() != null) {
			predicates.add(nameContains(root, filter.getNameLike()));
		}
		if (filter.getBirthDateLow() != null || filter.getBirthDateHigh() != null) {
			predicates.add(inBirthDateInterval(root, filter.getBirthDateLow(), filter.getBirthDateHigh()));
		}
		Predicate[] array = predicates.toArray(new Predicate[0]);
		// A null andSearch counts as and. With no predicates, and gives true and matches all rows,
		// while or gives false and matches none.
		return Boolean.FALSE.equals(filter.getAndSearch()) ? cb.or(array) : cb.and(array);
	}
}
