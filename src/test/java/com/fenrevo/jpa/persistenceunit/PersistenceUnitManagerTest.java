/*
 * Checks that two persistence.xml files declaring the same unit name are merged into one unit. The
 * test covers both the plain custom manager and the Spring-configured manager. The Spring manager
 * must also add jars that match its location patterns to the merged unit's jar URLs.
 */
package com.fenrevo.jpa.persistenceunit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarOutputStream;

import javax.persistence.spi.PersistenceUnitInfo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Two roots, units/a and units/b, each hold a persistence unit named "unit".
 */
class PersistenceUnitManagerTest {

	/**
	 * Listed a first, then b; the merged unit keeps b's root.
	 */
	private static final String[] LOCATIONS = { "classpath:units/a/META-INF/persistence.xml",
			"classpath:units/b/META-INF/persistence.xml" };

	/** The unit obtained is b's: it holds a's root among its jar file URLs, not its own. */
	private static void assertMerged(PersistenceUnitInfo unit) throws Exception {
		URL rootA = PersistenceUnitManagerTest.class.getResource("/units/a");
		URL rootB = PersistenceUnitManagerTest.class.getResource("/units/b");
		assertEquals(rootB, unit.getPersistenceUnitRootUrl());
		assertTrue(unit.getJarFileUrls().contains(rootA), unit.getJarFileUrls().toString());
		assertFalse(unit.getJarFileUrls().contains(rootB), unit.getJarFileUrls().toString());
	}

	@Test
	void customManagerMergesSameNamedUnits() throws Exception {
		CustomPersistenceUnitManager manager = new CustomPersistenceUnitManager();
		manager.setPersistenceXmlLocations(LOCATIONS);
		// Called by hand, as Spring would for a bean, before the unit is looked up.
		manager.afterPropertiesSet();
		assertMerged(manager.obtainPersistenceUnitInfo("unit"));
	}

	@Test
	void springManagerMergesUnitsAndAddsMatchedJars(@TempDir Path folder) throws Exception {
		Path jar = folder.resolve("entities.jar");
		// An empty but valid jar, so the pattern has a file to match.
		new JarOutputStream(new FileOutputStream(jar.toFile())).close();

		try (GenericApplicationContext context = new GenericApplicationContext()) {
			// Properties are set on the bean definition, so Spring applies them and initialises
			// the manager during refresh.
			context.registerBean(SpringPersistenceUnitManager.class, definition -> {
				definition.getPropertyValues().add("persistenceXmlLocations", LOCATIONS);
				// Matches any .jar directly in the temporary folder.
				definition.getPropertyValues().add("jarLocationPatterns",
						Arrays.asList("file:" + folder + "/*.jar"));
			});
			context.refresh();
			PersistenceUnitInfo unit = context.getBean(SpringPersistenceUnitManager.class)
					.obtainPersistenceUnitInfo("unit");
			assertMerged(unit);
			List<URL> urls = unit.getJarFileUrls();
			// The matched jar appears beside a's root in the same URL list.
			assertTrue(urls.contains(jar.toUri().toURL()), urls.toString());
		}
	}
}
