package com.fenrevo.jpa;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

/*
 * FIXME: Make this class constructable with initialization without setter method call!
 */
public class JpaInitializer {

    private EntityManagerFactory emFactory;

    /**
     * Requires setEmFactory to have been called first, otherwise the factory is null and this
     * throws NullPointerException. The entity manager is closed even when reading the metamodel
     * fails.
     */
    public void init() {
        EntityManager em = null;
        try {
            em = emFactory.createEntityManager();
            // Accessing the metamodel makes the persistence provider load its metadata.
            em.getMetamodel();
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    public void setEmFactory(final EntityManagerFactory emFactory) {
        this.emFactory = emFactory;
    }

}
