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
	 * Lets units of the same name through, so that postProcessPersistenceUnitInfo can merge them.
	 */
	@Override
	protected boolean isPersistenceUnitOverrideAllowed() {
		return true;
	}

	/**
	 * Merges persistence units of the same name: the root URL of each unit and the jar file URLs of
	 * a previously registered unit with the same name are collected as jar file URLs.
	 * Called once per persistence.xml found; units sharing a name accumulate each other's jar
	 * URLs.
	 */
	@Override
	protected void postProcessPersistenceUnitInfo(MutablePersistenceUnitInfo pui) {
		super.postProcessPersistenceUnitInfo(pui);

		// Ensure that the root of the persistence unit is included in the jar file URLs
		// The root URL is added as a jar file URL so that a later unit of the same name can inherit it
		// through the merge below.
		pui.addJarFileUrl(pui.getPersistenceUnitRootUrl());

		// check the old persistence unit info
		// Must run after the root URL is added, so the merged list holds both this root and every URL
		// of the earlier unit.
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
	 * Removes the unit's own root URL from its jar file URLs and returns the same unit.
	 * List.remove drops only the first occurrence, so a duplicated root URL may remain.
	 */
	private PersistenceUnitInfo removePersistenceUnitInfo(PersistenceUnitInfo persistenceUnitInfo) {
		// The root URL was only added to carry it into later same-named units; removing it here keeps
		// the unit from listing its own root as a jar file.
		persistenceUnitInfo.getJarFileUrls().remove(persistenceUnitInfo.getPersistenceUnitRootUrl());
		return persistenceUnitInfo;
	}

}
