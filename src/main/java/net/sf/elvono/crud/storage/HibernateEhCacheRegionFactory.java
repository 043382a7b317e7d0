package net.sf.elvono.crud.storage;

import org.hibernate.cache.ehcache.internal.SingletonEhcacheRegionFactory;

/**
 * Second level cache of the HibernateStorage (hibernate.cache.region.factory_class). It works on
 * the JVM-wide ehcache manager (CacheManager.getInstance()), the one EJBBaseFactory#shutDownCache
 * and #resetCache act on; each factory keeps its own regions through its region prefix.
 */
public class HibernateEhCacheRegionFactory extends SingletonEhcacheRegionFactory {
	private static final long serialVersionUID = 1L;
}
