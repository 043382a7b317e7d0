/*
 * Common base for builders that turn table metadata into JPA entity source. generateForeignKey
 * sends keys this table references to the ManyToOne generator, and keys referencing this table to
 * the OneToMany generator. Each generator returns all fields followed by all accessors.
 * convertColumn builds one MetaProperty per column, using buildAnnotation, which relies on
 * getIndex, buildColumn and setupTypes. Every path adds the annotation classes it emits to the
 * shared imports set.
 */
package net.renmetix.elvono.crud.tools.gen;

import java.sql.Time;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.GeneratedValue;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import net.renmetix.elvono.crud.tools.EJB3TableToObjectConverter;
import net.renmetix.elvono.crud.tools.EJBFormat;
import net.sf.fenrorio.columns.CHARACTER;
import net.sf.fenrorio.columns.DECIMAL;
import net.sf.fenrorio.columns.NUMBER;
import net.sf.fenrorio.columns.VARCHAR;
import net.sf.fenrorio.impl.ForeignKey;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Index;
import net.sf.elvono.crud.annotations.gui.Comment;
import net.sf.elvono.crud.annotations.gui.Required;
import net.sf.elvono.crud.annotations.gui.toconf.Label;
import net.sf.elvono.crud.builder.ModelRegistry;
import net.sourceforge.renrorex.model.Annotations;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaProperty;
import net.sourceforge.valvovio.annotations.Order;

public abstract class EBJ3AbstractBuilder
{

    /**
     * Copy of format with upper-case forcing turned off, used for relation field and mappedBy
     * names; cloning leaves the caller's format unchanged.
     */
    protected final EJBFormat smallFormat;

    protected final EJBFormat format;

    protected final Set<Class<?>> imports;

    public EBJ3AbstractBuilder(EJBFormat format,
            Set<Class<?>> imports)
    {
        this.format = format;
        this.imports = imports;
        smallFormat = format.clone();
        smallFormat.setForceAttributeToUpperCase(false);

    }

    public Set<Class<?>> getImports()
    {
        return imports;
    }

    /**
     * Returns an empty string for a null or empty list; imported selects the ManyToOne output,
     * otherwise the OneToMany output is produced.
     */
    public String generateForeignKey(List<ForeignKey> keys, boolean imported)
    {
        if (null == keys || keys.isEmpty())
        {
            return "";
        }

        if (imported)
        {
            return generateImported(keys);
        }
        return generateExported(keys);
    }

    /**
     * Each key yields a field named after the referenced table, with its class name converted
     * through format, and a getter and setter; the ManyToOne annotation goes on the getter.
     */
    private String generateImported(List<ForeignKey> keys)
    {
        StringBuilder fieldBuf = new StringBuilder();
        StringBuilder methodBuf = new StringBuilder();

        imports.add(ManyToOne.class);
        imports.add(FetchType.class);
        imports.add(JoinColumn.class);

        // Counts references per table so repeated links to the same table get distinct field
        // names.
        Map<String, Integer> tableCounts = new HashMap<String, Integer>();
        for (ForeignKey key : keys)
        {
            String name = getName(key.getPkTable(), tableCounts, smallFormat);

            String className = EJB3TableToObjectConverter.convertToFirstUpperCase(
                    EJB3TableToObjectConverter.convertToJavaBase(key.getPkTable(), format));

            fieldBuf.append("\n");
            fieldBuf.append("/**\n");
            fieldBuf.append(" * The associated " + name + "\n");
            fieldBuf.append(" */\n");
            fieldBuf.append("private " + className + " " + name + ";\n");

            methodBuf.append("\n");
            methodBuf.append("/**\n");
            methodBuf.append(" * Returns the " + name + "\n");
            methodBuf.append(" */\n");

            buildImportAnnotation(methodBuf, key);

            methodBuf.append("public " + className + " get");
            methodBuf.append(EJB3TableToObjectConverter.convertToFirstUpperCase(name));
            methodBuf.append("() {\n");
            methodBuf.append("return this." + name + ";\n");
            methodBuf.append("}\n");

            methodBuf.append("\n");
            methodBuf.append("/**\n");
            methodBuf.append(" * Sets the " + name + "\n");
            methodBuf.append(" * \n");
            methodBuf.append(" * @param " + name + " the " + name + " to set\n");
            methodBuf.append(" */\n");
            methodBuf.append("public void set");
            methodBuf.append(EJB3TableToObjectConverter.convertToFirstUpperCase(name));
            methodBuf.append("(" + className + " " + name + ") {\n");
            methodBuf.append("this." + name + " = " + name + ";\n");
            methodBuf.append("}\n");
        }

        return fieldBuf.toString() + methodBuf.toString();

    }

    /**
     * Updates tableCounts as a side effect. Three keys to table T produce names converted from
     * "T", "T2" and "T3".
     */
    private String getName(String tableName, Map<String, Integer> tableCounts, EJBFormat attFormat)
    {
        String name = tableName;
        Integer count = tableCounts.get(name);
        if (null == count)
        {
            count = 1;
        } else
        {
            count = count + 1;
        }
        tableCounts.put(name, count);

        if (1 != count)
        {
            name += count;
        }
        name = EJB3TableToObjectConverter.convertToJavaBase(name, attFormat);
        return name;
    }

    /**
     * Single-column keys need only the column name. Composite keys pair fkColumns[i] with
     * pkColumns[i] by position, so pkColumns must be at least as long. The join columns are
     * read-only, so the column's own property mapping stays the one that writes it.
     */
    private void buildImportAnnotation(StringBuilder buf, ForeignKey key)
    {
        buf.append("@ManyToOne(fetch = FetchType.LAZY)\n");

        List<String> fkColumns = key.getFkColumns();

        if (fkColumns.size() == 1)
        {
            String column = fkColumns.get(0);
            buf.append("@JoinColumn(name = "
                    + "\"" + column + "\", insertable = false, updatable = false)\n");
        } else
        {
            List<String> pkColumns = key.getPkColumns();
            buf.append("@JoinColumns({\n");
            imports.add(JoinColumns.class);
            int l = fkColumns.size();
            for (int i = 0; i < l; i++)
            {
                buf.append("@JoinColumn(name = \"");
                buf.append(fkColumns.get(i));
                buf.append("\", referencedColumnName = \"");
                buf.append(pkColumns.get(i));
                buf.append("\", insertable = false, updatable = false)");
                // Separates entries with commas but leaves none after the last.
                if (i + 1 < l)
                {
                    buf.append(",");
                }
                buf.append("\n");
            }
            buf.append("})\n");
        }
    }

    /**
     * Each referencing table yields a Set field, named with an "s" appended, together with a
     * getter carrying OneToMany and a setter.
     */
    private String generateExported(List<ForeignKey> keys)
    {
        StringBuilder fieldBuf = new StringBuilder();
        StringBuilder methodBuf = new StringBuilder();

        imports.add(OneToMany.class);
        imports.add(FetchType.class);
        imports.add(Set.class);

        Map<String, Integer> tableCounts = new HashMap<String, Integer>();

        for (ForeignKey key : keys)
        {

            String className = EJB3TableToObjectConverter.convertToFirstUpperCase(
                    EJB3TableToObjectConverter.convertToJavaBase(key.getFkTable(), format));

            String name = getName(key.getFkTable(), tableCounts, smallFormat);
            // Read back after getName incremented it, so the second key from the same table sees
            // 2.
            int count = tableCounts.get(key.getFkTable());
            // Built with the same name-plus-count rule and smallFormat as generateImported's field
            // names, so it names the ManyToOne field on the referencing entity.
            String mappedName = key.getPkTable();

            if (count != 1)
            {
                mappedName += count;
            }
            mappedName = EJB3TableToObjectConverter.convertToJavaBase(mappedName, smallFormat);

            // For the second key from the same table this gives "list of <Class>-2".
            String commentName = "list of " + className;
            if (count != 1)
            {
                commentName += "-" + count;
            }

            fieldBuf.append("\n");
            fieldBuf.append("/**\n");
            fieldBuf.append(" * The " + commentName + "\n");
            fieldBuf.append(" */\n");
            fieldBuf.append("private Set<" + className + "> " + name + "s;\n");

            methodBuf.append("\n");
            methodBuf.append("/**\n");
            methodBuf.append(" * Returns the " + commentName + "\n");
            methodBuf.append(" */\n");

            buildExportAnnotation(methodBuf, mappedName);

            methodBuf.append("public Set<" + className + "> get");
            methodBuf.append(EJB3TableToObjectConverter.convertToFirstUpperCase(name));
            methodBuf.append("s() {\n");
            methodBuf.append("return this." + name + "s;\n");
            methodBuf.append("}\n");

            methodBuf.append("\n");
            methodBuf.append("/**\n");
            methodBuf.append(" * Sets the " + commentName + "\n");
            methodBuf.append(" * \n");
            methodBuf.append(" * @param " + name + "s the " + commentName + " to set\n");
            methodBuf.append(" */\n");
            methodBuf.append("public void set");
            methodBuf.append(EJB3TableToObjectConverter.convertToFirstUpperCase(name));
            methodBuf.append("s(Set<" + className + "> " + name + "s) {\n");
            methodBuf.append("this." + name + "s = " + name + "s;\n");
            methodBuf.append("}\n");
        }

        return fieldBuf.toString() + methodBuf.toString();

    }

    private void buildExportAnnotation(StringBuilder buf, String mappedName)
    {
        buf.append("@OneToMany(fetch = FetchType.LAZY, mappedBy=\"" + mappedName + "\")\n");
    }

    /**
     * Adds annotations in this order: Id and GeneratedValue, Required, Temporal, Index, Order,
     * Label, Comment, Column.
     */
    public Annotations buildAnnotation(int order, PhysicalColumn c,
            EJB3TableToObjectConverter.ExtractType extractType, Map<String, String> descriptionMap)
    {

        Annotations annotations = new Annotations();

        // Id is set only when the format takes identity from primary keys; GeneratedValue is added
        // only for auto-increment columns.
        if (c.isPrimaryKey()
                && format.getIdType() == EJBFormat.ID_TYPE.USE_PRIMARY_KEYS)
        {

            if (c.isAutoIncrement())
            {
                annotations.add(Id.class);
                annotations.add(GeneratedValue.class);
            } else
            {
                annotations.add(Id.class);
            }
        }

        if (!c.isNullable())
        {
            annotations.add(Required.class);
        }

        // java.sql.Date maps to DATE and Time maps to TIME; every other Date subtype, including
        // Timestamp, maps to TIMESTAMP.
        if (Date.class.isAssignableFrom(c.getJavaType()))
        {
            TemporalType type = TemporalType.TIMESTAMP;
            if (java.sql.Date.class.isAssignableFrom(c.getJavaType()))
            {
                type = TemporalType.DATE;
            } else if (Time.class.isAssignableFrom(c.getJavaType()))
            {
                type = TemporalType.TIME;
            }
            annotations.add(Temporal.class, "value", type);
        }

        Index index = getIndex(c);
        if (null != index)
        {
            annotations.add(net.sf.elvono.crud.annotations.gui.Index.class, "name",
                    index.getName());

        }

        annotations.add(Order.class, "value", Integer.valueOf(order));

        String columnName = c.getName();

        // A mapped description takes precedence over remarks for Label. Newlines, asterisks and
        // double quotes become spaces so the text fits a string literal. A mapped but empty
        // description gives no label and no fallback to remarks.
        if (descriptionMap.containsKey(columnName)
                && descriptionMap.get(columnName) != null)
        {
            String description = descriptionMap.get(columnName).replaceAll("[\n*\"*]", " ");

            if (null != description && 0 != description.length())
            {
                annotations.add(Label.class, "value", description);
            }

        } else if (format.isAddLabel())
        {
            String remarks = c.getRemarks();
            if (remarks != null && remarks.length() > 0)
            {
                annotations.add(Label.class, "value", remarks.replaceAll("[\r\n*\"]", " "));
            }
        }

        // Comment depends only on isAddComment and is added alongside any Label.
        if (format.isAddComment())
        {
            String remarks = c.getRemarks();
            if (null != remarks && 0 != remarks.length())
            {
                annotations.add(Comment.class, "value", remarks.replaceAll("[\r\n*\"]", " "));
            }
        }

        buildColumn(annotations, c, extractType, columnName);

        return annotations;
    }

    /**
     * Returns the first index of the column's table that lists this column, or null; null entries
     * in an index are skipped.
     */
    private Index getIndex(PhysicalColumn c)
    {

        for (Index index : c.getTable().getIndexes())
        {
            for (Column column : index.columns())
            {
                if (column != null && column.equals(c))
                {
                    return index;
                }
            }
        }
        return null;

    }

    /**
     * The insertion-ordered map keeps attributes as name, size attributes, nullable. Only
     * DIRECT_LINK writes the column name, and an empty map adds no Column annotation.
     */
    private void buildColumn(Annotations annotations, PhysicalColumn c,
            EJB3TableToObjectConverter.ExtractType extractType,
            String columnName)
    {
        Map<String, Object> values = new LinkedHashMap<String, Object>();

        if (extractType == EJB3TableToObjectConverter.ExtractType.DIRECT_LINK)
        {
            values.put("name", columnName);
        }

        setupTypes(values, c);

        if (values.size() > 0)
        {
            annotations.add(javax.persistence.Column.class, values);
        }
    }

    /**
     * VARCHAR and CHARACTER get length; NUMBER and DECIMAL get precision and scale, e.g. size 10
     * with 2 decimal digits gives precision=10, scale=2. Nullable columns get no nullable
     * attribute.
     */
    private void setupTypes(Map<String, Object> values, PhysicalColumn c)
    {
        if (c instanceof VARCHAR || c instanceof CHARACTER)
        {
            values.put("length", c.getSize());
        } else if (c instanceof NUMBER || c instanceof DECIMAL)
        {
            values.put("precision", c.getSize());
            values.put("scale", c.getDecimalDigits());
        }
        if (!c.isNullable())
        {
            values.put("nullable", false);
        }
    }

    /**
     * The property description falls back to the column remarks when the map has none or an empty
     * one. The attribute name may be overridden through propertyMap, and the new property is added
     * to meta.
     */
    public void convertColumn(MetaClass meta, int order, PhysicalColumn c,
            EJB3TableToObjectConverter.ExtractType extractType,
            Map<String, String> propertyMap,
            Map<String, String> descriptionMap)
    {

        String columnName = c.getName();

        String desc = descriptionMap.get(columnName);
        if (null == desc || 0 == desc.length())
        {
            desc = c.getRemarks();
        }

        String attributeName = EJB3TableToObjectConverter.getAttributeName(columnName,
                format, propertyMap);

        Annotations annotations = buildAnnotation(order, c, extractType, descriptionMap);

        Class<?> javaType = c.getJavaType();
        // java.sql.Date, Time and Timestamp are widened to java.util.Date, the only type JPA takes
        // with Temporal. The annotations were built from the original type, so Temporal keeps the
        // precision.
        if (Date.class.isAssignableFrom(javaType))
        {
            javaType = Date.class;
        }

        // The model extractor comes from the ModelRegistry singleton, and upper-case forcing
        // follows format, not smallFormat.
        MetaProperty property = new MetaProperty(ModelRegistry
                .getInstance().getModelExtractor(), meta, attributeName,
                javaType, format.isForceAttributeToUpperCase());

        property.setAnnotations(annotations);
        property.setDescription(desc);
        meta.add(property);
    }
}
