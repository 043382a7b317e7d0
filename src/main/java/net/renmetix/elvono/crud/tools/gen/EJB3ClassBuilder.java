package net.renmetix.elvono.crud.tools.gen;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;

import net.renmetix.elvono.crud.tools.EJB3TableToObjectConverter;
import net.renmetix.elvono.crud.tools.EJBFormat;
import net.sf.fenrorio.impl.TableImpl;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;
import net.sourceforge.renrorex.model.ClassFileModel;
import net.sourceforge.renrorex.model.MetaClass;

/**
 * Builds the source of the JPA entity of one table: one property per column, in column order,
 * and the relations of its foreign keys when the format asks for them.
 */
public class EJB3ClassBuilder extends EBJ3AbstractBuilder
{

    /**
     * Names of the classes built so far; convert adds the name of each class it returns.
     */
    protected final Set<String> classNames;

    public EJB3ClassBuilder(EJBFormat format, Set<String> classNames)
    {
        super(format, new HashSet<Class<?>>());
        this.classNames = classNames;
    }

    /**
     * The class is named from the format's table name, as the generated importer names it. The
     * Table annotation, written only for DIRECT_LINK, carries the name the table was read with.
     */
    public ClassFileModel[] convert(Table table)
    {
        String className = EJB3TableToObjectConverter.convertToFirstUpperCase(
                EJB3TableToObjectConverter.convertToJavaBase(format.getTableName(), format));

        MetaClass meta = new MetaClass(format.getPackageName(), className);
        meta.setDescription(table.getRemarks());
        meta.setInheritsReference(format.getExtendsFrom());
        meta.getAnnotations().add(Entity.class);
        if (format.getExtractType() == EJB3TableToObjectConverter.ExtractType.DIRECT_LINK)
        {
            meta.getAnnotations().add(javax.persistence.Table.class, "name", table.getName());
        }

        // Orders go by tens, so properties added by hand can be put between two columns.
        int order = 0;
        for (PhysicalColumn c : table.getColumns())
        {
            order += 10;
            convertColumn(meta, order, c, format.getExtractType(), format.getPropertyMap(),
                    format.getDescriptionMap());
        }

        // Only a table read from the database metadata knows its foreign keys.
        StringBuilder body = new StringBuilder();
        if (table instanceof TableImpl)
        {
            TableImpl tableImpl = (TableImpl) table;
            if (format.isGenerateImportedKeys())
            {
                body.append(generateForeignKey(tableImpl.getImportedKeys(), true));
            }
            if (format.isGenerateExportedKeys())
            {
                body.append(generateForeignKey(tableImpl.getExportedKeys(), false));
            }
        }

        ClassFileModel classGen = new ClassFileModel(meta);
        classGen.setClassBody(body.toString());
        classGen.setImports(getImports());
        classNames.add(className);
        return new ClassFileModel[] { classGen };
    }
}
