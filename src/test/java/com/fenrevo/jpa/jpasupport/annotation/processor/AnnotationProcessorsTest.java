/*
 * Runs the Hibernate metamodel generator and the library's filter, DAO and service processors
 * through javac over the test entities, one processor per compilation, into a temporary directory.
 * It then compiles the entities with everything generated and loads the result in a child class
 * loader. Each test inspects the generated classes by reflection. The tests depend on the
 * @BeforeAll step, because it is the only place the loader is set.
 */
package com.fenrevo.jpa.jpasupport.annotation.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrevo.jpa.jpasupport.dao.GenericDao;
import com.fenrevo.jpa.jpasupport.dao.impl.GenericJpaDaoImpl;

import java.io.File;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs each processor through javac, one compilation each as they claim their annotations, on the
 * entities in src/test/resources/entities, then compiles all that they wrote together with the
 * entities, the library and the JPA static metamodel.
 */
class AnnotationProcessorsTest {

	@TempDir
	static Path work;

	/**
	 * Set once in generateAndCompile and read by load.
	 */
	private static ClassLoader loader;

	@BeforeAll
	static void generateAndCompile() throws Exception {
		Path entities = Paths.get(AnnotationProcessorsTest.class.getResource("/entities").toURI());
		Path generated = Files.createDirectories(work.resolve("generated"));
		Path classes = Files.createDirectories(work.resolve("classes"));
		// The test JVM's class path supplies the JPA annotations, the library and the processors.
		// With -sourcepath set to the generated folder, a later pass can resolve sources that an
		// earlier pass wrote there.
		List<String> options = Arrays.asList("-cp", System.getProperty("java.class.path"), "-d",
				classes.toString(), "-s", generated.toString(), "-sourcepath", generated.toString());
		// The metamodel and the filters come first: the DAO implementations refer to both.
		for (String processor : Arrays.asList("org.hibernate.jpamodelgen.JPAMetaModelEntityProcessor",
				JpaEntityFilterProcessor.class.getName(), JpaEntityDaoProcessor.class.getName(),
				JpaServiceApiProcessor.class.getName())) {
			// -proc:only runs annotation processing without compiling, and -processor limits the
			// pass to the one named processor.
			List<String> processorOptions = new ArrayList<>(Arrays.asList("-proc:only", "-processor", processor));
			processorOptions.addAll(options);
			// Each pass is given only the entity sources; earlier output is reached through
			// -sourcepath.
			compile(processorOptions, entities);
		}
		List<String> compileOptions = new ArrayList<>(options);
		// Keeps the processors from running again over a source set that already includes their
		// output.
		compileOptions.add("-proc:none");
		compile(compileOptions, entities, generated);
		// The parent is the test's own loader, so library types such as GenericDao resolve to the
		// same Class objects the assertions compare against.
		loader = new URLClassLoader(new URL[] { classes.toUri().toURL() },
				AnnotationProcessorsTest.class.getClassLoader());
	}

	private static void compile(List<String> options, Path... sourceRoots) throws Exception {
		// Returns null on a runtime without javac, so the test needs a JDK.
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
		List<File> sources = new ArrayList<>();
		for (Path root : sourceRoots) {
			try (Stream<Path> files = Files.walk(root)) {
				// Sorted so that javac receives the sources in name order on every run.
				sources.addAll(files.filter(file -> file.toString().endsWith(".java")).sorted().map(Path::toFile)
						.collect(Collectors.toList()));
			}
		}
		try (StandardJavaFileManager files = javac.getStandardFileManager(diagnostics, null, null)) {
			boolean compiled = javac.getTask(null, files, diagnostics, options, null,
					files.getJavaFileObjectsFromFiles(sources)).call();
			// On failure, the message shows the options used and every diagnostic javac reported.
			assertTrue(compiled, options + " " + diagnostics.getDiagnostics());
		}
	}

	private static Class<?> load(String name) throws ClassNotFoundException {
		// false skips static initialisation; the tests only reflect on the classes.
		return Class.forName(name, false, loader);
	}

	@Test
	void filterProcessorWritesFiltersByFieldKind() throws Exception {
		Class<?> personFilter = load("shop.model.PersonFilter");
		assertEquals(Long.class, personFilter.getMethod("getIdEq").getReturnType());
		assertEquals(String.class, personFilter.getMethod("getNameLike").getReturnType());
		// A Boolean column gets a Like getter typed Boolean.
		assertEquals(Boolean.class, personFilter.getMethod("getActiveLike").getReturnType());
		assertEquals(Date.class, personFilter.getMethod("getBirthDateLow").getReturnType());
		assertEquals(Date.class, personFilter.getMethod("getBirthDateHigh").getReturnType());
		// The many-to-one department gets both an In list and an Eq getter typed Long.
		assertEquals(List.class, personFilter.getMethod("getDepartmentIn").getReturnType());
		assertEquals(Long.class, personFilter.getMethod("getDepartmentEq").getReturnType());
		assertEquals(List.class, personFilter.getMethod("getLocaleIn").getReturnType());
		assertEquals(Locale.class, personFilter.getMethod("getLocaleEq").getReturnType());
		// A new filter starts with andSearch set to TRUE.
		assertEquals(Boolean.TRUE, personFilter.getMethod("getAndSearch").invoke(personFilter.getConstructor().newInstance()));
		// The @Version field gets no filter field.
		assertFalse(Arrays.stream(personFilter.getDeclaredFields()).anyMatch(field -> field.getName().startsWith("version")));

		Class<?> employeeFilter = load("shop.model.EmployeeFilter");
		// EmployeeFilter extends PersonFilter, as Employee extends Person.
		assertEquals(personFilter, employeeFilter.getSuperclass());
		assertEquals(BigDecimal.class, employeeFilter.getMethod("getSalaryLow").getReturnType());
		assertEquals(BigDecimal.class, employeeFilter.getMethod("getSalaryHigh").getReturnType());

		Class<?> departmentFilter = load("shop.model.DepartmentFilter");
		// The one-to-many people collection gets an Eq getter typed PersonFilter.
		assertEquals(personFilter, departmentFilter.getMethod("getPeopleEq").getReturnType());
		// The primitive char code is boxed to Character.
		assertEquals(Character.class, departmentFilter.getMethod("getCodeEq").getReturnType());
		// Office implements only Cloneable, and its filter extends Object.
		assertEquals(Object.class, load("shop.model.OfficeFilter").getSuperclass());
	}

	@Test
	void daoProcessorWritesDaoInterfaceAndJpaImplementation() throws Exception {
		Class<?> dao = load("shop.dao.generated.GeneratedPersonDao");
		// The first interface is expected to be GenericDao, parameterised as entity, filter and id
		// type.
		ParameterizedType genericDao = (ParameterizedType) dao.getGenericInterfaces()[0];
		assertEquals(GenericDao.class, genericDao.getRawType());
		assertEquals(Arrays.asList(load("shop.model.Person"), load("shop.model.PersonFilter"), Long.class),
				Arrays.asList(genericDao.getActualTypeArguments()));
		for (String entity : Arrays.asList("Employee", "Department")) {
			ParameterizedType entityDao = (ParameterizedType) load("shop.dao.generated.Generated" + entity + "Dao")
					.getGenericInterfaces()[0];
			// Employee's inherited id and Department's primitive long id both come out as Long.
			assertEquals(Long.class, entityDao.getActualTypeArguments()[2], entity);
		}

		Class<?> impl = load("shop.dao.generated.impl.GeneratedPersonJpaDaoImpl");
		// Abstract, so a subclass such as the example's PersonDao supplies the where condition.
		assertTrue(Modifier.isAbstract(impl.getModifiers()));
		assertEquals(GenericJpaDaoImpl.class, impl.getSuperclass());
		assertTrue(dao.isAssignableFrom(impl));
		// getDeclaredMethods lists only the impl's own methods; the expected names cover id, name
		// and birthDate, with none for active, locale, department or version.
		List<String> predicates = Arrays.stream(impl.getDeclaredMethods()).map(method -> method.getName())
				.sorted().collect(Collectors.toList());
		assertEquals(Arrays.asList("birthDateEquals", "idEquals", "inBirthDateInterval", "inIdInterval",
				"nameContains", "nameDoesNotContain"), predicates);
	}

	@Test
	void serviceProcessorWritesCrudSignatures() throws Exception {
		Class<?> service = load("shop.model.GeneratedPersonService");
		Class<?> person = load("shop.model.Person");
		// Takes the column fields and a long for the department relation, but no id or version.
		assertEquals(person, service.getMethod("createPerson", String.class, Date.class, Boolean.class,
				Locale.class, long.class).getReturnType());
		// Update takes the id and version first, followed by the column fields.
		assertEquals(person, service.getMethod("updatePerson", Long.class, Integer.class, String.class,
				Date.class, Boolean.class, Locale.class).getReturnType());
		assertEquals(person, service.getMethod("readPerson", Long.class).getReturnType());
		// getMethod throws if the method is missing, so this call is the check.
		service.getMethod("deletePerson", Long.class, Integer.class);
		// Code, name and a UUID that matches Office's id type.
		load("shop.model.GeneratedDepartmentService").getMethod("createDepartment", char.class, String.class, UUID.class);
	}
}
