/*
 * Supplies data access setup for a source and a fixed list of entity classes. When recursive is
 * set, the list is widened with every entity reachable from the given classes through properties
 * that are not @Transient and whose getter takes no parameter, following collection element types
 * and map key and value types. A LinkedHashSet keeps the given classes first, followed by the
 * discovered ones in discovery order. The constructor turns the second-level cache off, and setup
 * does nothing.
 */
package net.sf.elvono.crud.storage;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Transient;

import net.sf.elvavex.tools.text.Message;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.elvono.crud.builder.EJBEntityFinder;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaCollection;
import net.sourceforge.renrorex.model.MetaMap;
import net.sourceforge.renrorex.model.MetaProperty;
import net.sourceforge.valvovio.factory.ModelExtractor;

/**
 * Factory built on a source and a fixed set of entities (optionally with their dependencies).
 */
public class SimpleEJBFactory extends EJBBaseFactory {

	private final SQLSource source;

	/**
	 * Copied on construction and again in getEntities, so no caller shares the stored array.
	 */
	private final Class<?>[] entities;

	/**
	 * A single entity defaults to recursive dependency search.
	 */
	public SimpleEJBFactory(SQLSource source, Class<?> entity) {
		this(true, source, entity);
	}

	public SimpleEJBFactory(boolean recursive, SQLSource source, Class<?> entity) {
		this(recursive, source, new Class[] { entity });
	}

	public SimpleEJBFactory(SQLSource source, Class<?>... entities) {
		this(true, source, entities);
	}

	public SimpleEJBFactory(boolean recursive, SQLSource source, Class<?>... entities) {
		super(new ModelExtractor(new EJBEntityFinder()));
		// A null or empty entity list is rejected with a NullPointerException whose message is
		// "entities".
		if (null == entities || entities.length == 0) {
			throw new NullPointerException("entities");
		}
		this.source = Objects.requireNonNull(source);
		if (recursive) {
			this.entities = buildDependencies(entities);
		} else {
			this.entities = entities.clone();
		}
		// The second-level cache is always disabled for this factory.
		setUseSecondLevelCache(false);
	}

	private Class<?>[] buildDependencies(Class<?>... entities) {
		Set<Class<?>> explored = new LinkedHashSet<>();
		// The given classes are added first, so they lead the result and already count as explored
		// before any recursion.
		explored.addAll(Arrays.asList(entities));
		for (Class<?> entity : entities) {
			buildDependencies(entity, explored);
		}
		return explored.toArray(new Class[0]);
	}

	private void buildDependencies(Class<?> entity, Set<Class<?>> explored) {
		ModelExtractor extractor = getModelExtractor();
		MetaClass info = extractor.extractModel(entity);
		explored.add(entity);
		for (MetaProperty prop : info.getProperties()) {
			if (null != prop.getAnnotation(Transient.class)) {
				continue;
			}
			// Properties whose getter needs parameters are skipped.
			if (!prop.getterHasNoParameter()) {
				continue;
			}
			MetaClass meta = prop.getSupposedType();
			buildDependencies(meta, explored);
		}
	}

	private void buildDependencies(MetaClass meta, Set<Class<?>> explored) {
		switch (meta.getType()) {
		// Primitive, embeddable and transient-entity types contribute no classes.
		case PRIMITIVE:
		case EMBEDDABLE:
		case TRANSIENT_ENTITY:
			return;
		case ENTITY: {
			// add returns false for a class already seen, which stops recursion on cycles: with A
			// referring to B and B back to A, B is added and explored, then A is found present and
			// the walk ends.
			boolean added = explored.add(meta.getReference());
			if (added) {
				buildDependencies(meta.getReference(), explored);
			}
			return;
		}
		case COLLECTION: {
			// A collection contributes its element type, so a List of B adds B.
			MetaCollection coll = (MetaCollection) meta;
			MetaClass collType = coll.getCollectionType();
			buildDependencies(collType, explored);
			return;
		}
		case MAP: {
			MetaMap map = (MetaMap) meta;
			MetaClass keyType = map.getKeyType();
			MetaClass valueType = map.getValueType();
			buildDependencies(keyType, explored);
			buildDependencies(valueType, explored);
			return;
		}
		}
	}
	/**
	 * {@inheritDoc}
	 * 
	 * @see net.sf.elvono.crud.storage.EJBBaseFactory#getEntities()
	 */
	@Override
	public Class<?>[] getEntities() {
		// Returns a copy, so callers cannot change the stored list.
		return entities.clone();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see net.sf.elvono.crud.storage.EJBBaseFactory#getSource()
	 */
	@Override
	public SQLSource getSource() {
		return this.source;
	}

	/**
	 * For simple case, there is no setup.
	 */
	@Override
	protected void setup(Message message) throws PersistenceException {
		return;
	}

}
