package com.fenrevo.jpa.persistenceunit;

import java.net.URL;
import java.util.List;

import javax.persistence.spi.PersistenceUnitInfo;

import org.springframework.orm.jpa.persistenceunit.DefaultPersistenceUnitManager;
import org.springframework.orm.jpa.persistenceunit.MutablePersistenceUnitInfo;

public class CustomPersistenceUnitManager extends DefaultPersistenceUnitManager {

  @Override
  public PersistenceUnitInfo obtainDefaultPersistenceUnitInfo() {
    PersistenceUnitInfo persistenceUnitInfo = super.obtainDefaultPersistenceUnitInfo();
    return removePersistenceUnitInfo(persistenceUnitInfo);
  }

  @Override
  public PersistenceUnitInfo obtainPersistenceUnitInfo(final String persistenceUnitName) {
    PersistenceUnitInfo persistenceUnitInfo = super.obtainPersistenceUnitInfo(persistenceUnitName);
    return removePersistenceUnitInfo(persistenceUnitInfo);
  }

  /**
   * Merges persistence units of the same name: the root URL of each unit and the jar file URLs of
   * a previously registered unit with the same name are collected as jar file URLs.
   */
  @Override
  protected void postProcessPersistenceUnitInfo(final MutablePersistenceUnitInfo pui) {
    super.postProcessPersistenceUnitInfo(pui);
    // The root URL is added as a jar file URL so that a later unit of the same name can inherit it
    // through the merge below.
    pui.addJarFileUrl(pui.getPersistenceUnitRootUrl());
    // Must run after the root URL is added, so the merged list holds both this root and every URL
    // of the earlier unit.
    PersistenceUnitInfo oldPui = getPersistenceUnitInfo(pui.getPersistenceUnitName());
    if (oldPui != null) {
      List<URL> urls = oldPui.getJarFileUrls();
      for (URL url : urls) {
        pui.addJarFileUrl(url);
      }
    }
  }

  /**
   * Removes the unit's own root URL from its jar file URLs and returns the same unit.
   */
  private PersistenceUnitInfo removePersistenceUnitInfo(
      final PersistenceUnitInfo persistenceUnitInfo) {
    // The root URL was only added to carry it into later same-named units; removing it here keeps
    // the unit from listing its own root as a jar file.
    persistenceUnitInfo.getJarFileUrls().remove(persistenceUnitInfo.getPersistenceUnitRootUrl());
    return persistenceUnitInfo;
  }

}
