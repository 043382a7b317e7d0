/*
 * Maps finder types to the factories that serve them, keeping registration order, with every
 * access to the map guarded by one lock. Registration either overwrites under rules or only fills
 * empty slots. propagateRegistries recursively walks the registries of all known factories,
 * collects every type-to-factory pair, then adds each missing pair to every factory's own
 * registry. getFinder opens a transaction on the mapped factory, and listRequiredFinders gathers
 * RequiredFinder annotations from entity properties.
 */
package net.sf.elvono.crud.storage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.sf.elvavex.tools.text.Message;
import net.sf.elvono.crud.builder.EJBEntityFinder;
import net.sf.elvono.crud.builder.FinderRegistry;
import net.sf.elvono.crud.builder.RequiredFinder;
import net.sf.elvono.crud.builder.RequiredFinders;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaProperty;
import net.sourceforge.valvovio.factory.ModelExtractor;

public class EJBFinderRegistry implements FinderRegistry {
	
	/**
	 * Guards typeToFactory; the LinkedHashMap keeps entries in registration order for copies and
	 * propagation.
	 */
	private final Lock lock = new ReentrantLock();
	private final Map<Class<?>, EJBBaseFactory> typeToFactory = new LinkedHashMap<Class<?>, EJBBaseFactory>();
	
	
	/**
	 * Created lazily by listRequiredFinders, outside the lock.
	 */
	private ModelExtractor modelExtractor;
	
	/**
	 * Register Factory Method, it replaces an existing factory where allowed
	 */
	public void registerFactory (Class<?> type, EJBBaseFactory factory) {
		lock.lock();
		try {
			doRegister (type, factory, true);
		} finally {
			lock.unlock();
		}		
	}
	
	public boolean registerFactoryIfAbsent (Class<?> type, EJBBaseFactory factory) {
		lock.lock();
		try {
			return doRegister (type, factory, false);
		} finally {
			lock.unlock();
		}		
	}
	
	public boolean registerFactoryIfAbsentAndPropagate (Class<?> type, EJBBaseFactory factory) {
		boolean changed = registerFactoryIfAbsent (type, factory);
		if (changed) {
			propagateRegistries ();
		}
		return changed;
	}
	
	/**
	 * Runs with the lock held by its callers; returns whether the map changed.
	 */
	private boolean doRegister (Class<?> type, EJBBaseFactory factory, boolean overwrite) {
		// Checked before any lookup, so a null factory never enters the map, even for a free slot.
		if (null==factory) {
			throw new NullPointerException("factory");
		}
		
		EJBBaseFactory previous = typeToFactory.get(type);
		
		// A free slot always takes the new factory, whatever overwrite says.
		if (null == previous) {
			typeToFactory.put(type, factory);
			return true;
		} 
		
		// If-absent mode leaves any existing entry untouched.
		if (!overwrite) {
			return false;
		}
		
		// Registering an equal factory again is a no-op reported as unchanged.
		if (previous.equals(factory)) {
			return false;
		}

		// Same class: the newer instance replaces the old one, even if the old one is initialized.
		if (previous.getClass().equals(factory.getClass())) {
			typeToFactory.put(type, factory);
			return true;
		}
		
		//different types
		if (!previous.isInitialized()) {
			// A factory of another class may take over only while the old one is uninitialized;
			// otherwise the IllegalStateException below is thrown.
			typeToFactory.put(type, factory);
			return true;
		}
		
		//Exception, because we are trying to replace a factory, which is already initialized
		throw new IllegalStateException("Trying to replace factory for " + type +
				": Existing is " + previous.getClass() + ", New one is " + factory.getClass()); 
		
	}
	
	/**
	 * Copies under the lock so callers can iterate or modify the result without holding it.
	 */
	private Map<Class<?>, EJBBaseFactory> copyTypeToFactory () {
		Map<Class<?>, EJBBaseFactory> factories;
		lock.lock();
		try {
			factories = new LinkedHashMap<Class<?>, EJBBaseFactory>(typeToFactory);			
		} finally {
			lock.unlock();
		}
		return factories;
	}
	
	
	/**
	 * Iterates over all known factories and makes sure all other factories also know those factories.
	 */
	public void propagateRegistries () {
		// Collection works on a private copy, so this registry's own map changes only through the
		// registrations below.
		Map<Class<?>, EJBBaseFactory> allKnownFactories = copyTypeToFactory();
		
		// Values are snapshotted into a list because collectFromFactory adds to the map, which
		// would break a direct iteration over it.
		for (EJBBaseFactory factory : new ArrayList<EJBBaseFactory>(allKnownFactories.values())) {
			collectFromFactory(factory, allKnownFactories);
		}
		
		// Every factory then receives every collected pair if absent, and entries it already has
		// are kept. E.g. this registry holds A to fa and fa's registry holds B to fb: fa and fb
		// each receive A, B and fa's self type.
		for (EJBBaseFactory factory : allKnownFactories.values()) {
			for (Map.Entry<Class<?>, EJBBaseFactory> entry : allKnownFactories.entrySet()) {
				factory.getFinderRegistry().registerFactoryIfAbsent(entry.getKey(), entry.getValue());				
			}
		}		
	}
	

	/**
	 * Adds the factory under its self finder type, then recurses into newly seen factories; the
	 * containsKey checks stop cycles between registries.
	 */
	private void collectFromFactory(EJBBaseFactory factory,
			Map<Class<?>, EJBBaseFactory> allKnownFactories) {
		Class<?> factoryFinderType = factory.getSelfFinderType();
		
		if (!allKnownFactories.containsKey(factoryFinderType)) {
			allKnownFactories.put(factoryFinderType, factory);
		}	
		
		// The other registry copies under its own lock, so two locks are never held at once here.
		Map<Class<?>, EJBBaseFactory> otherFactories = factory.getFinderRegistry().copyTypeToFactory();
		for (Map.Entry<Class<?>, EJBBaseFactory> entry : otherFactories.entrySet()) {
			Class<?> subFinderType = entry.getKey();
			if (!allKnownFactories.containsKey(subFinderType)) {
				EJBBaseFactory subFactory = entry.getValue();
				allKnownFactories.put(subFinderType, subFactory);
				collectFromFactory(subFactory, allKnownFactories);
			}
		}
	}

	/**
	 * Key set of a copy: later registrations do not show in it, and changing it does not touch the
	 * registry.
	 */
	public Set<Class<?>> registeredTypes() {
		return copyTypeToFactory().keySet();
	}
	
	public int countRegisteredTypes() {
		lock.lock();
		try {
			return typeToFactory.size();
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Package-private; entries come from a copy, so changing them does not touch the registry.
	 */
	Set<Map.Entry<Class<?>, EJBBaseFactory>> registeredFactories () {
		return copyTypeToFactory().entrySet();
	}
	
	@Override
	public boolean isRegistered (Class<?> finderType) {
		lock.lock();
		try {
			return typeToFactory.containsKey(finderType);
		} finally {
			lock.unlock();
		}
	}

	public EJBBaseFactory getFactory (Class<?>finderType) {
		lock.lock();
		try {
			return typeToFactory.get(finderType);
		} finally {
			lock.unlock();
		}
	}
	
    @Override
    public DataAccessLayer getFinder (Class<?>type) {
    	EJBBaseFactory factory = getFactory(type);
    	// An unregistered type fails fast instead of returning null.
    	if (null == factory)
    		throw new IllegalArgumentException("Unregistered type: " + type);
    	// Each call opens a new transaction with a fresh Message.
    	return factory.openTransation(new Message());
    }
	
	/**
	 * List required finders by consulting {@link RequiredFinder} and {@link RequiredFinders}
	 */
	public Set<Class<?>> listRequiredFinders(Iterable<Class<?>> entities) {		
		Set<Class<?>> requiredFinderTypes = new LinkedHashSet<Class<?>>();
		//MetaModel
		if (null == modelExtractor) {
			modelExtractor = new ModelExtractor(new EJBEntityFinder());
		}
		for (Class<?> entity:entities) {
			MetaClass metaClass =modelExtractor.extractModel(entity);
			for (MetaProperty metaProp : metaClass) {
				
				// Both the container annotation and a single RequiredFinder are read; the set
				// drops duplicates and keeps first-seen order.
				RequiredFinders rfsAnn = metaProp.getAnnotation(RequiredFinders.class);
				if (null != rfsAnn) {
					for (RequiredFinder rf : rfsAnn.value()) {
						requiredFinderTypes.add(rf.value());
					}
				}
				
				RequiredFinder rfAnn = metaProp.getAnnotation(RequiredFinder.class);
				if (null != rfAnn) {
					requiredFinderTypes.add(rfAnn.value());
				}				
			}			
		}
		// The Default marker is removed, so it never appears as a required finder.
		requiredFinderTypes.remove(FinderRegistry.Default.class);
		return requiredFinderTypes;
	}


}
