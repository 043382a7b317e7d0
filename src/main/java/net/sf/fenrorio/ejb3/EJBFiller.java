package net.sf.fenrorio.ejb3;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Table;
import javax.persistence.Transient;

import net.sf.fenrorio.data.Result;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaMethod;
import net.sourceforge.renrorex.model.MetaProperty;
import net.sourceforge.valvovio.factory.ModelExtractor;
import net.sourceforge.valvovio.parameters.EntityFinder;

/**
 * Builds EJBs from a Result, and Results from EJBs.
 */
public class EJBFiller {

    /**
     * @return the shared instance, created on first use.
     */
    public static EJBFiller getInstance() {
        if (instance == null) {
            instance = new EJBFiller();
        }

        return instance;
    }

    private static EJBFiller instance;

    /**
     * The model Resolver.
     */
    private ModelExtractor modelExtractor;

    /**
     * Build an array of EJB from a Result. Unknown columns are not ignored.
     * 
     * @param <TData>
     * @param r source
     * @param containerClass class to instantiate.
     * @return a always a new list(never null).
     * @throws Exception
     */
    public <TData> List<TData> buildList(final Result r, final Class<TData> containerClass) throws Exception {
        // Unknown columns are not ignored, so every mapped property must be readable from r.
        return buildList(r, containerClass, false);
    }

    /**
     * Build an array of EJB from a Result.
     * 
     * @param <TData>
     * @param r source
     * @param containerClass class to instantiate.
     * @param ignoreUnknownColumns true to ignore unknown columns.
     * @return a always a new list(never null).
     * @throws Exception
     */
    public <TData> List<TData> buildList(final Result r, final Class<TData> containerClass,
                                            final boolean ignoreUnknownColumns) throws Exception
    {
        List<TData> list = new ArrayList<TData>();
        // One object per row, in row order; a Result with no rows gives an empty list.
        for (int i = 0; i < r.getRowCount(); i++) {
            list.add(buildObject(r, i, containerClass, ignoreUnknownColumns));
        }
        return list;
    }

    public <TData> TData buildObject(final Result r, final int row, final Class<TData> containerClass,
                                        final boolean ignoreUnknownColumns) throws Exception
    {
        // containerClass needs an accessible no-argument constructor.
        TData container = containerClass.newInstance();
        MetaClass model = getModelExtractor().extractModel(container.getClass());

        for (MetaProperty metaProperty : model.getProperties()) {
            // The column name is the property name as-is, unless @Column gives a non-empty name.
            // The builders below upper-case the property name instead, so a Result built by them
            // does not always match these names.
            String columnName = metaProperty.getName();
            Column c = metaProperty.getAnnotation(Column.class);
            if ((c != null) && (c.name() != null) && (c.name().length() > 0)) {
                columnName = c.name();
            }

            // Only with ignoreUnknownColumns are absent columns skipped; otherwise r.get decides
            // what an absent column does.
            if (ignoreUnknownColumns && (false == r.hasColumn(columnName))) {
                continue;// Ignore the unknown column
            }

            Exception e = null;
            Object value = null;
            try {
                value = r.get(row, columnName);
                metaProperty.setRawValue(container, value);
            }
            catch (IllegalArgumentException e1) {
                e = e1;
                try {
                    Object convertedValue = metaProperty.convertValue(value);
                    // A null conversion counts as a failure, so the original exception is kept.
                    if (null != convertedValue) {
                        metaProperty.setRawValue(container, convertedValue);
                        e = null;
                    }
                }
                catch (Exception e2) {
                    // Nothing: Throw the old exception.
                }

                // With ignoreUnknownColumns, an unconvertible value is also dropped silently and
                // the property keeps its default. Exceptions other than IllegalArgumentException
                // always propagate.
                if (ignoreUnknownColumns == false) {
                    if (null != e) {
                        throw e;
                    }
                }
            }
        }

        return container;
    }

    public ModelExtractor getModelExtractor() {
        // One ModelExtractor per EJBFiller, created on first use.
        if (modelExtractor != null) {
            return modelExtractor;
        }

        modelExtractor = new ModelExtractor(new EJBFillerEntityFinder());
        return modelExtractor;
    }

    /**
     * An implementation of EntityFinder that return stored information.
     */
    private static final class EJBFillerEntityFinder implements EntityFinder {
        @Override
        public <TClass extends Annotation> TClass getAnnotation(MetaClass parent, MetaProperty property, Class<TClass> type) {
            // Annotations come only from what the property has stored; both overloads follow this
            // rule.
            return property.getStoredAnnotation(type);
        }

        @Override
        public <TClass extends Annotation> TClass getAnnotation(MetaClass parent, MetaMethod property, Class<TClass> type) {
            return property.getStoredAnnotation(type);
        }

        @Override
        public Map<Class<? extends Annotation>, Annotation> getAnnotations(MetaClass parent, MetaProperty property) {
            throw new RuntimeException("Not implmented");
        }

        @Override
        public boolean hasId(MetaProperty type) {
            // Every class is treated as a plain entity with no id, never embeddable, transient or
            // a mapped superclass.
            return false;
        }

        @Override
        public boolean isEntity(Class<?> type) {
            return true;
        }

        @Override
        public boolean isEmbeddable(Class<?> type) {
            return false;
        }

        @Override
        public boolean isCollection(Class<?> type) {
            return Collection.class.isAssignableFrom(type);
        }

        @Override
        public boolean isMap(Class<?> type) {
            return Map.class.isAssignableFrom(type);
        }
        @Override
        public boolean isTransient(Class<?> type) {
            return false;
        }
        @Override
        public boolean isMappedSuperclass(Class<?> type) {
            return false;
        }
        @Override
        public Class<?> getSetAlternativeParameters() {
            return null;
        }
    }

    /**
     * Build a Result from a Collection.
     * 
     * @param <TData>
     * @param data not null.
     * @return a never null but can be empty.
     * @throws Exception
     */
    @Deprecated
    public <TData> Result buildResultFromCollection(final Collection<TData> data) throws Exception {
        // An empty collection gives no element type to read, so the Result has no name and no
        // columns.
        if (data.size() == 0) {
            return new Result();
        }
        // The first element's runtime class sets the model; the other elements must expose the
        // same properties.
        return buildResultFromCollection(data, (Class<TData>) data.iterator().next().getClass());
    }

    /**
     * Build a Result from a Collection.
     * 
     * @param <TData>
     * @param data not null.
     * @param containerClass container class to extract information.
     * @return a never null but can be empty.
     * @throws Exception
     */
    public <TData> Result buildResultFromCollection(final Collection<TData> data, final Class<TData> containerClass) throws Exception {
        // The name is the @Table name, or the simple class name when none is set.
        String name = getNameFromClass(containerClass);

        return buildResultFromCollection(data, containerClass, name);
    }

    /**
     * Build a Result from a Collection.
     * 
     * @param <TData>
     * @param data not null.
     * @param containerClass container class to extract information.
     * @param name of the Result.
     * @return a never null but can be empty.
     * @throws Exception
     */
    public <TData> Result buildResultFromCollection(final Collection<TData> data, final Class<? super TData> containerClass, final String name) throws Exception {
        MetaClass model = getModelExtractor().extractModel(containerClass);
        List<String> cols = new ArrayList<String>();

        // Columns are the properties with a no-argument getter that are not @Transient. The name
        // is the upper-cased property name unless @Column gives one: firstName becomes FIRSTNAME,
        // but @Column(name="fname") gives fname.
        for (MetaProperty p : model.getProperties()) {
            if (p.getterHasNoParameter()) 
            {
                String cname = p.getName().toUpperCase();
                Column c = p.getAnnotation(Column.class);
                Transient t = p.getAnnotation(Transient.class);
                
                if (t==null)
                {
                    if ((c != null) && (c.name().length() > 0)) {
                        cname = c.name();
                    }
                    cols.add(cname);
                }
            }
        }

        // All columns exist before any row is set.
        Result r = new Result(name, cols.toArray(new String[0]));

        int i = 0;
        // Rows follow the collection's iteration order.
        for (TData line : data) {
            buildResultLine(r, i, line, model);
            i++;
        }

        return r;
    }

    /**
     * Build a Result from a Object.
     * 
     * @param <TData>
     * @param data not null.
     * @param containerClass container class to extract information.
     * @return a never null but can be empty.
     * @throws Exception
     */
    public <TData> Result buildResult(final TData data, final Class<TData> containerClass) throws Exception {
        List<TData> list = new ArrayList<TData>(1);
        list.add(data);
        return buildResultFromCollection(list, containerClass);
    }

    /**
     * Build the row <code>row</code> of the Result <code>r</code> with data values using the model.
     * @param <TData>
     * @param row in <code>r</code>
     * @param data not null
     * @param model model to extract information.
     */
    protected <TData> void buildResultLine(final Result r, final int row, final TData data, final MetaClass model) throws Exception {
        // Uses the same naming and skipping rules as the column list, so r.set always finds its
        // column; change both together.
        for (MetaProperty p : model.getProperties()) {
            if (p.getterHasNoParameter()) {
                String cname = p.getName().toUpperCase();
                Column c = p.getAnnotation(Column.class);
                Transient t = p.getAnnotation(Transient.class);
                
                if (t==null)
                {
                    if ((c != null) && (c.name().length() > 0)) 
                    {
                        cname = c.name();
                    }
    
                    r.set(cname, row, p.getValue(data));
                }
            }
        }
    }

    /**
     * Build a Result from a Object.
     * 
     * @param <TData>
     * @param data not null.
     * @return a never null but can be empty.
     * @throws Exception
     */
    public <TData> Result buildResult(final TData data) throws Exception {
        List<TData> list = new ArrayList<TData>(1);
        list.add(data);
        // data must not be null, because its runtime class picks the model.
        return buildResultFromCollection(list, (Class<TData>) data.getClass());
    }

    /**
     * Build the row <code>row</code> of the Result <code>r</code> with data values using the model.
     * @param <TData>
     * @param row in <code>r</code>
     * @param data not null
     * @param model model to extract information.
     * @param columnToIgnored column to ignored
     */
    protected <TData> void buildResultLine(final Result r, final int row, final TData data, final MetaClass model, String... columnToIgnored) throws Exception {
        for (MetaProperty p : model.getProperties()) {
            boolean skip = false;
            if (p.getterHasNoParameter()) {
                String cname = p.getName().toUpperCase();

                // Ignore entries are compared, case-insensitively, with the property name before
                // any @Column renaming. Entry "id" drops property id even when it is mapped to
                // @Column(name="ID_X"), while entry "ID_X" drops nothing.
                for (String undesiredColumn : columnToIgnored) {
                    if (cname.equals(undesiredColumn.toUpperCase())) {
                        skip = true;
                        break;
                    }
                }

                Column c = p.getAnnotation(Column.class);
                Transient t = p.getAnnotation(Transient.class);
                
                if (t==null && !skip)
                {
                    if ((c != null) && (c.name().length() > 0)) 
                    {
                        cname = c.name();
                    }
    
                    r.set(cname, row, p.getValue(data));
                }
            }
        }
    }

    /**
     * Build a Result from a Object.
     * 
     * @param <TData>
     * @param data not null.
     * @param columnToIgnored column to ignored
     * @return a never null but can be empty.
     * @throws Exception
     */
    public <TData> Result buildResult(final TData data, String... columnToIgnored) throws Exception {
        List<TData> list = new ArrayList<TData>(1);
        list.add(data);
        return buildResultFromCollection(list, (Class<TData>) data.getClass(), columnToIgnored);
    }

    /**
     * Build a Result from a Collection.
     * 
     * @param <TData>
     * @param data not null.
     * @param containerClass container class to extract information.
     * @param columnToIgnored column to ignored
     * @return a never null but can be empty.
     * @throws Exception
     */
    public <TData> Result buildResultFromCollection(final Collection<TData> data, final Class<TData> containerClass, String... columnToIgnored) throws Exception {
        String name = getNameFromClass(containerClass);

        List<String> cols = new ArrayList<String>();
        MetaClass model = getModelExtractor().extractModel(containerClass);

        for (MetaProperty p : model.getProperties()) {
            boolean skip = false;

            if (p.getterHasNoParameter()) {
                String cname = p.getName().toUpperCase();
                // Must skip exactly the columns that buildResultLine skips for the same ignore
                // list.
                for (String undesiredColumn : columnToIgnored) {
                    if (cname.equals(undesiredColumn.toUpperCase())) {
                        skip = true;
                        break;
                    }
                }
                
                Column c = p.getAnnotation(Column.class);
                Transient t = p.getAnnotation(Transient.class);

                if (t==null && !skip)
                {
                    if ((c != null) && (c.name().length() > 0)) {
                        cname = c.name();
                    }

                    cols.add(cname);
                }
            }
        }

        Result r = new Result(name, cols.toArray(new String[0]));

        int i = 0;
        for (TData line : data) {
            // The same ignore list is passed so every row sets only the columns created above.
            buildResultLine(r, i, line, model, columnToIgnored);
            i++;
        }

        return r;
    }

    /**
     * Find the name of the Result from a container class
     * @param <TData>
     * @param containerClass
     * @return the table name, or the simple class name if none is set.
     */
    private <TData> String getNameFromClass(Class<TData> containerClass) {
        MetaClass model = getModelExtractor().extractModel(containerClass);
        Table table = model.getAnnotations().get(Table.class);
        String name = null != table ? table.name() : containerClass.getSimpleName();
        // A blank @Table name, which is the annotation's default, falls back to the simple class
        // name.
        if (null == name || name.trim().isEmpty())
            name = containerClass.getSimpleName();
        return name;
    }
}
