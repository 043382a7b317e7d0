/*
 * Turns entity-like objects into tabular Result objects. Columns come from properties with a
 * no-argument getter, minus @Transient properties and the ignored names; a non-empty @Column name
 * and then a @Label rename them. buildResultFromCollection and buildResultFromCollectionWithLabel
 * first compute the header from the model of the given class. They then call buildResultLine for
 * each element, which resolves the names again and sets that row's values. The single instance and
 * its label cache are shared, and cached labels are never cleared, so a label read from a getter
 * stays fixed for that column name across later calls.
 */
package net.sf.elvono.laf.buildTools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.persistence.Column;
import javax.persistence.Table;
import javax.persistence.Transient;

import net.sf.elvavex.tools.CollectionUtils;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.ejb3.EJBFiller;
import net.sf.elvono.crud.annotations.gui.toconf.Label;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaProperty;

public class EJBFillerForPdfPTable extends EJBFiller
{
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static EJBFillerForPdfPTable instance;

    /**
     * @return A unique EJBFillerForPdfPTable.
     */
    public static EJBFillerForPdfPTable getInstance()
    {
        if (instance == null)
        {
            instance = new EJBFillerForPdfPTable();
        }
        return instance;
    }

    /**
     * Maps a column name to the label read from a getter, created lazily by
     * extractLabelWhenIsProperty.
     */
    private Map<String, String> allLabelProperty;

    /**
     * Fills one row of r with the values of data, resolving each column name the same way the
     * header does. Values whose final name matches an ignored name are skipped.
     */
    @Override
    protected <TData> void buildResultLine(Result r, int row, TData data, MetaClass model,
        String ... attributesIgnored) throws Exception
    {
        boolean skip;

        for (MetaProperty p : model.getProperties())
        {
            skip = false;
            if (p.getterHasNoParameter())
            {
                // Ignored names are compared case-insensitively, first against the upper-cased
                // property name and later against the final column name.
                String cname = p.getName().toUpperCase();
                for (String undesiredColumn : attributesIgnored)
                {
                    if (cname.equals(undesiredColumn.toUpperCase()))
                    {
                        skip = true;
                        break;
                    }
                }
                Column c = p.getAnnotation(Column.class);
                Transient t = p.getAnnotation(Transient.class);
                Label label = p.getAnnotation(Label.class);
                if (t == null && !skip)
                {
                    // An empty @Column name is skipped, so the upper-cased property name stays.
                    if (c != null && c.name().length() > 0)
                    {
                        cname = c.name();
                    }
                    if (null != label && label.value().length() > 0)
                    {
                        if (label.isProperty())
                        {
                            // Receives this row's object, but the cache keyed by cname returns the
                            // label resolved first, usually from the header's first element.
                            cname = extractLabelWhenIsProperty(data, cname, label);
                        }
                        else
                        {
                            cname = label.value();
                        }
                        // Second check against the renamed column. Example: property amount,
                        // @Column(name="AMT"), @Label("Total"), ignore list {"amt"}. The first
                        // check compares AMOUNT with AMT, the second TOTAL with AMT, so the value
                        // is still set.
                        for (String undesiredColumn : attributesIgnored)
                        {
                            if (cname.toUpperCase().equals(undesiredColumn.toUpperCase()))
                            {
                                skip = true;
                                break;
                            }
                        }
                    }
                    if (!skip)
                    {
                        // The value goes in column cname at this row, read through the property's
                        // getter on data.
                        r.set(cname, row, p.getValue(data));
                    }
                }
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <TData> Result buildResult(TData data, String ... columnToIgnored) throws Exception
    {
        // Wraps the single object in a one-element list. Its runtime class serves as the model
        // class, so a null data throws NullPointerException at getClass.
        List<TData> list = new ArrayList<>(1);
        list.add(data);
        return buildResultFromCollection(list, (Class<TData>) data.getClass(), columnToIgnored);
    }

    @Override
    public <TData> Result buildResultFromCollection(Collection<TData> data,
        Class<TData> containerClass, String ... columnToIgnored) throws Exception
    {
        String cname;
        // firstData is null when the collection checks find nothing, otherwise the first element.
        // It serves only to read labels for @Label properties that are marked as properties.
        TData firstData =
            (ObjectUtils.isNullOrEmpty(CollectionUtils.nonNull(data)) || data.size() <= 0)
                ? null
                : data.iterator().next();
        // The model comes from containerClass, not from the elements' runtime classes, so
        // subclass-only properties give no columns.
        MetaClass model = getModelExtractor().extractModel(containerClass);
        Table table = model.getAnnotations().get(Table.class);
        // The @Table name names the result, and the class's simple name is used when there is no
        // @Table.
        String name = null != table ? table.name() : containerClass.getSimpleName();
        List<String> cols = new ArrayList<>();
        for (MetaProperty p : model.getProperties())
        {
            boolean skip = false;
            if (p.getterHasNoParameter())
            {
                cname = p.getName().toUpperCase();
                for (String undesiredColumn : columnToIgnored)
                {
                    if (cname.equals(undesiredColumn.toUpperCase()))
                    {
                        skip = true;
                        break;
                    }
                }
                Column c = p.getAnnotation(Column.class);
                Label label = p.getAnnotation(Label.class);
                Transient t = p.getAnnotation(Transient.class);
                if (t == null && !skip)
                {
                    if (c != null && c.name().length() > 0)
                    {
                        cname = c.name();
                    }
                    if (null != label && label.value().length() > 0)
                    {
                        if (label.isProperty())
                        {
                            cname = extractLabelWhenIsProperty(firstData, cname, label);
                        }
                        else
                        {
                            cname = label.value();
                        }
                        for (String undesiredColumn : columnToIgnored)
                        {
                            if (cname.toUpperCase().equals(undesiredColumn.toUpperCase()))
                            {
                                skip = true;
                                break;
                            }
                        }
                    }
                    if (!skip)
                    {
                        // Header columns keep the order of model.getProperties().
                        cols.add(cname);
                    }
                }
            }
        }
        Result r = new Result(name, cols.toArray(new String[0]));

        // Row indexes start at 0 and follow the collection's iteration order.
        int i = 0;
        for (TData line : data)
        {
            buildResultLine(r, i, line, model, columnToIgnored);
            i++;
        }
        return r;
    }

    /**
     * Resolves a label taken from another getter. It finds a method declared on data's runtime
     * class whose name equals "get" plus label.value(), ignoring case, calls it with no arguments
     * and caches the result under cname. It falls back to cname when data is null or no such
     * method exists.
     */
    private <TData> String extractLabelWhenIsProperty(TData data, String cname, Label label)
        throws IllegalAccessException, InvocationTargetException
    {
        if (null == allLabelProperty)
        {
            allLabelProperty = new HashMap<>();
        }
        String propertyLabel = allLabelProperty.get(cname);
        if (null == propertyLabel && null != data)
        {
            // getDeclaredMethods covers only methods declared on the runtime class itself, not
            // inherited ones, and lists them in no particular order.
            Method labelMethod =
                Stream.of(data.getClass().getDeclaredMethods())
                    .filter(m -> m.getName().equalsIgnoreCase("get" + label.value())).findFirst()
                    .orElse(null);
            if (null != labelMethod)
            {
                // A getter returning null makes toString throw NullPointerException.
                propertyLabel = labelMethod.invoke(data).toString();
                allLabelProperty.put(cname, propertyLabel);
            }
        }
        // A cache hit is returned even when data is null.
        return null == propertyLabel ? cname : propertyLabel;
    }

    /**
     * Single-object form of buildResultFromCollectionWithLabel, with the same null rule as
     * buildResult.
     */
    @SuppressWarnings("unchecked")
    public <TData> Result buildResultWithLabel(TData data, String ... columnToIgnored)
        throws Exception
    {
        List<TData> list = new ArrayList<>(1);
        list.add(data);
        return buildResultFromCollectionWithLabel(list, (Class<TData>) data.getClass(),
            columnToIgnored);
    }

    /**
     * Same as buildResultFromCollection, except that the header keeps a column even when its final
     * label matches an ignored name.
     */
    public <TData> Result buildResultFromCollectionWithLabel(Collection<TData> data,
        Class<TData> containerClass, String ... columnToIgnored) throws Exception
    {
        String cname;
        TData firstData =
            (ObjectUtils.isNullOrEmpty(CollectionUtils.nonNull(data)) || data.size() <= 0)
                ? null
                : data.iterator().next();
        MetaClass model = getModelExtractor().extractModel(containerClass);
        Table table = model.getAnnotations().get(Table.class);
        String name = null != table ? table.name() : containerClass.getSimpleName();
        List<String> cols = new ArrayList<>();
        for (MetaProperty p : model.getProperties())
        {
            boolean skip = false;
            if (p.getterHasNoParameter())
            {
                cname = p.getName().toUpperCase();
                for (String undesiredColumn : columnToIgnored)
                {
                    if (cname.equals(undesiredColumn.toUpperCase()))
                    {
                        skip = true;
                        break;
                    }
                }
                Column c = p.getAnnotation(Column.class);
                Label label = p.getAnnotation(Label.class);
                Transient t = p.getAnnotation(Transient.class);
                if (t == null && !skip)
                {
                    if (c != null && c.name().length() > 0)
                    {
                        cname = c.name();
                    }
                    if (null != label && label.value().length() > 0)
                    {
                        if (label.isProperty())
                        {
                            cname = extractLabelWhenIsProperty(firstData, cname, label);
                        }
                        else
                        {
                            cname = label.value();
                        }
                    }
                    // Without the second ignore check here, buildResultLine still skips such a
                    // column, so the header lists it but no row value is set for it.
                    cols.add(cname);
                }
            }
        }
        Result r = new Result(name, cols.toArray(new String[0]));

        int i = 0;
        for (TData line : data)
        {
            buildResultLine(r, i, line, model, columnToIgnored);
            i++;
        }
        return r;
    }
}
