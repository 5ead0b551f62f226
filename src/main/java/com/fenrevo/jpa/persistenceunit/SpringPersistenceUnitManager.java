package com.fenrevo.jpa.persistenceunit;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.logging.Logger;

import javax.persistence.spi.PersistenceUnitInfo;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.Resource;
import org.springframework.orm.jpa.persistenceunit.DefaultPersistenceUnitManager;
import org.springframework.orm.jpa.persistenceunit.MutablePersistenceUnitInfo;

/**
 * Custom implementation of parsing the persistence unit. This implementation adds the jar files
 * matching the patterns defined in
 * {@link SpringPersistenceUnitManager#setJarLocationPatterns(List)} to the persistence unit.
 */
public class SpringPersistenceUnitManager extends DefaultPersistenceUnitManager implements ApplicationContextAware {
	/**
	 * Same merging as CustomPersistenceUnitManager, plus jars found through Spring resource
	 * patterns.
	 */
	private static Logger log = Logger.getLogger(SpringPersistenceUnitManager.class.getName());

	private ApplicationContext ac = null;
	private List<String> jarLocationPatterns;

	public void setJarLocationPatterns(List<String> jarLocationPatterns) {
		this.jarLocationPatterns = jarLocationPatterns;
	}

	public List<String> getJarLocationPatterns() {
		return jarLocationPatterns;
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		ac = applicationContext;
	}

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

	@Override
	protected void postProcessPersistenceUnitInfo(MutablePersistenceUnitInfo pui) {
		super.postProcessPersistenceUnitInfo(pui);

		// Ensure that the root of the persistence unit is included in the jar file URLs
		pui.addJarFileUrl(pui.getPersistenceUnitRootUrl());

		// check the old persistence unit info
		PersistenceUnitInfo oldPui = this.getPersistenceUnitInfo(pui.getPersistenceUnitName());

		// Live list from pui, so URLs added below are seen by the later contains checks.
		List<URL> currentURLs = pui.getJarFileUrls();

		if (oldPui != null) {
			// add configuration of the old persistence unit info
			List<URL> urls = oldPui.getJarFileUrls();
			for (URL url : urls) {
				if (!currentURLs.contains(url)) {
					pui.addJarFileUrl(url);
				}
			}
		}
		// Refetched so that pattern matches are also checked against URLs merged from the old
		// unit.
		currentURLs = pui.getJarFileUrls();
		// jarLocationPatterns must be set before the unit is processed; a null list throws here,
		// while an empty list adds nothing.
		for (String jarLocationPattern : jarLocationPatterns) {
			try {
				log.info("Processing jar location pattern for JPA: " + jarLocationPattern);
				// The application context must already be injected; a pattern that fails to
				// resolve is logged and skipped, and the other patterns are still processed.
				Resource[] resources = ac.getResources(jarLocationPattern);
				for (Resource r : resources) {
					URL rURL = r.getURL();

					log.info("Found jar file: " + rURL.toString());
					if (!currentURLs.contains(rURL)) {
						pui.addJarFileUrl(rURL);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes only the first occurrence of the root URL from the list returned to callers.
	 */
	private PersistenceUnitInfo removePersistenceUnitInfo(PersistenceUnitInfo persistenceUnitInfo) {
		persistenceUnitInfo.getJarFileUrls().remove(persistenceUnitInfo.getPersistenceUnitRootUrl());
		return persistenceUnitInfo;
	}

}
