/*
 * Provides an EJBFactory with a fixed SQLSource and a fixed array of entity classes. In recursive
 * mode, the constructor walks each entity's model through the ModelExtractor. It adds every entity
 * class reachable through properties, collection elements and map keys and values, in first-seen
 * order. The factory calls setUseSecondLevelCache(false) at construction, and its setup does
 * nothing.
 */
package net.sf.elvono.crud.storage;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import net.sf.elvavex.tools.text.Message;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaCollection;
import net.sourceforge.renrorex.model.MetaMap;
import net.sourceforge.renrorex.model.MetaProperty;
import net.sourceforge.valvovio.factory.ModelExtractor;

public class BasicEJBFactory extends EJBFactory {

    private final SQLSource source;
    /**
     * Entity classes returned by getEntities; in recursive mode this also holds the discovered
     * dependencies.
     */
    private final Class<?>[] entities;

    public BasicEJBFactory(SQLSource source, Class<?> entity) {
        this(true, source, entity);
    }

    public BasicEJBFactory(boolean recursive, SQLSource source, Class<?> entity) {
        this(recursive, source, new Class[]{entity});
    }

    public BasicEJBFactory(SQLSource source, Class<?>... entities) {
        this(true, source, entities);
    }

    /**
     * A null or empty array is rejected with NullPointerException before the source is checked.
     * Non-recursive mode keeps a copy, so later changes to the caller's array do not leak in.
     */
    public BasicEJBFactory(boolean recursive, SQLSource source, Class<?>... entities) {
        if (null == entities || entities.length == 0) {
            throw new NullPointerException("entities");
        }
        this.source = Objects.requireNonNull(source);
        if (recursive) {
            this.entities = buildDependencies(entities);
        } else {
            this.entities = entities.clone();
        }
        setUseSecondLevelCache(false);
    }

    /**
     * The set is seeded with all given entities, so they stay at the front in their given order,
     * before any exploring happens. For example, with entities {A}, where A has a property of
     * entity B and B holds a list of entity C, the result is [A, B, C].
     */
    private Class<?>[] buildDependencies(Class<?>... entities) {
        Set<Class<?>> explored = new LinkedHashSet<>();
        explored.addAll(Arrays.asList(entities));
        for (Class<?> entity : entities) {
            buildDependencies(entity, explored);
        }
        return explored.toArray(new Class[0]);
    }

    /**
     * Adds the entity (no effect if already present), then descends into the declared type of each
     * of its properties.
     */
    private void buildDependencies(Class<?> entity, Set<Class<?>> explored) {
        ModelExtractor extractor = getModelExtractor();
        MetaClass info = extractor.extractModel(entity);
        explored.add(entity);
        for (MetaProperty prop : info.getProperties()) {
            MetaClass meta = prop.getSupposedType();
            buildDependencies(meta, explored);
        }
    }

    private void buildDependencies(MetaClass meta, Set<Class<?>> explored) {
        switch (meta.getType()) {
            case PRIMITIVE:
            case EMBEDDABLE:
            case TRANSIENT_ENTITY:
                return;
            case ENTITY:
                // Only a newly added reference is explored, which stops endless recursion on
                // cyclic references such as parent and child pointing at each other.
                boolean added = explored.add(meta.getReference());
                if (added) {
                    buildDependencies(meta.getReference(), explored);
                }
                return;
            // Element, key and value types are explored the same way as property types, so
            // entities held only inside collections or maps are still found.
            case COLLECTION:
                MetaCollection coll = (MetaCollection) meta;
                MetaClass collType = coll.getCollectionType();
                buildDependencies(collType, explored);
                return;
            case MAP:
                MetaMap map = (MetaMap) meta;
                MetaClass keyType = map.getKeyType();
                MetaClass valueType = map.getValueType();
                buildDependencies(keyType, explored);
                buildDependencies(valueType, explored);
                return;
            default:
                ;
        }
    }

    @Override
    public Class<?>[] getEntities() {
        // Returns a copy so callers cannot change the stored array.
        return entities.clone();
    }

    @Override
    protected void setup(Message message) throws PersistenceException {
    }

    @Override
    public SQLSource getSource() {
        return source;
    }
}
