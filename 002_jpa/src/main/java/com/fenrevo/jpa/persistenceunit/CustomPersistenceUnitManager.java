package com.fenrevo.jpa.persistenceunit;

import java.net.URL;
import java.util.List;

import javax.persistence.spi.PersistenceUnitInfo;

import org.springframework.orm.jpa.persistenceunit.DefaultPersistenceUnitManager;
import org.springframework.orm.jpa.persistenceunit.MutablePersistenceUnitInfo;

/**
 * Custom implementation of parsing the persistence unit, which merges the jar file URLs of
 * persistence units having the same name.
 */
@Deprecated
public class CustomPersistenceUnitManager extends DefaultPersistenceUnitManager {

	/**
	 * Hides the root URL again from callers, since postProcessPersistenceUnitInfo added it only
	 * for the merge.
	 */
	@Override
	public PersistenceUnitInfo obtainDefaultPersistenceUnitInfo() {
		PersistenceUnitInfo persistenceUnitInfo = super.obtainDefaultPersistenceUnitInfo();

		return removePersistenceUnitInfo(persistenceUnitInfo);
	}

	@Override
	public PersistenceUnitInfo obtainPersistenceUnitInfo(String persistenceUnitName) {
		PersistenceUnitInfo persistenceUnitInfo = super.obtainPersistenceUnitInfo(persistenceUnitName);

		return removePersistenceUnitInfo(persistenceUnitInfo);
	}

	/**
	 * Called once per persistence.xml found; units sharing a name accumulate each other's jar
	 * URLs.
	 */
	@Override
	protected void postProcessPersistenceUnitInfo(MutablePersistenceUnitInfo pui) {
		super.postProcessPersistenceUnitInfo(pui);

		// Ensure that the root of the persistence unit is included in the jar file URLs
		pui.addJarFileUrl(pui.getPersistenceUnitRootUrl());

		// check the old persistence unit info
		PersistenceUnitInfo oldPui = this.getPersistenceUnitInfo(pui.getPersistenceUnitName());

		if (oldPui != null) {
			// add configuration of the old persistence unit info
			List<URL> urls = oldPui.getJarFileUrls();
			// No duplicate check here, so a URL can appear more than once in the merged list.
			for (URL url : urls) {
				pui.addJarFileUrl(url);
			}
		}
	}

	/**
	 * List.remove drops only the first occurrence, so a duplicated root URL may remain.
	 */
	private PersistenceUnitInfo removePersistenceUnitInfo(PersistenceUnitInfo persistenceUnitInfo) {
		persistenceUnitInfo.getJarFileUrls().remove(persistenceUnitInfo.getPersistenceUnitRootUrl());
		return persistenceUnitInfo;
	}

}
