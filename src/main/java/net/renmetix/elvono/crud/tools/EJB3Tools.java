/*
 * Writes generated Java sources for a table or class into a package directory tree under a
 * destination directory, always in UTF8. buildEJBModelFromTableName first reads the table's
 * metadata through ExtractMetaData, fills in missing remarks and descriptions from the SQL dialect
 * and applies the format's forced primary key columns. It then hands the table to build, which
 * writes every class model from EJB3TableToObjectConverter. The importer path writes the single
 * source returned by EJB3TableToObjectImporter, and the cube path writes the models from
 * CubeInterfaceGenerator.
 */
package net.renmetix.elvono.crud.tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;

import net.renmetix.elvono.crud.tools.gen.CubeInterfaceGenerator;
import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.text.TextUtils;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.command.ExtractMetaData;
import net.sf.fenrorio.exceptions.ConnectionException;
import net.sf.fenrorio.exceptions.PlainSQLException;
import net.sf.fenrorio.impl.ColumnImpl;
import net.sf.fenrorio.impl.TableImpl;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.sql.OrmFactory;
import net.sf.fenrorio.tables.Table;
import net.sourceforge.renrorex.model.ClassFileModel;
import net.sourceforge.renrorex.model.MetaClass;

public class EJB3Tools {

    public static void buildEJBModelFromTableName(EJBFormat ejbFormat, String tableName, String schemaName, SQLSource dataSource, File destDir) throws ConnectionException, PlainSQLException, Exception {
        // The extraction flags for keys, indexes and table name case all come from the format, so
        // they must be set before this call.
        TableImpl table = extractTableFromName(tableName, schemaName,
                                               ejbFormat.isGenerateImportedKeys(), ejbFormat.isGenerateExportedKeys(), ejbFormat.isGenerateIndexes(),
                                               ejbFormat.isDontForceTableNameToUpperCase(), ejbFormat.getRemarksDecoder(), dataSource);
        // search table description
        if(null == table.getRemarks()) {
            // The dialect is asked for the table description only when the metadata carried no
            // remarks.
            table.setRemarks(dataSource.getDialect().getTableDescription(dataSource, tableName));
        }
        if (ejbFormat.getDescriptionMap().size() == 0) {
            // Descriptions fetched here are stored in the caller's format, so a later call with
            // the same format skips this lookup unless the returned map was empty.
            ejbFormat.setDescriptionMap(dataSource.getDialect().getDescription(dataSource, tableName));
        }
        // Each forced key column is marked as primary key when it is a ColumnImpl, and the whole
        // list, in the order given, replaces the table's primary key columns.
        if(false == ejbFormat.getColumnsForPrimaryKey().isEmpty()) {
            List<PhysicalColumn> columnsForPK = new ArrayList<>();
            for( String columnName : ejbFormat.getColumnsForPrimaryKey() ) {
                PhysicalColumn physical = table.getColumn(columnName);
                if(physical instanceof ColumnImpl) {
                    ((ColumnImpl)physical).setPrimaryKey(true);
                }
                columnsForPK.add(physical);
            }
            table.setColumnsForPrimaryKey(columnsForPK);
        }
        build(ejbFormat, table, destDir);
    }
    
    public static void buildEJBModelFromTable(EJBFormat ejbFormat, Table table, File desFile) throws ConnectionException, PlainSQLException, Exception {
        build(ejbFormat, table, desFile);
    }

    public static void buildEJBImporterFromTable(EJBFormat ejbFormat, Table table, File destDir) throws Exception {
        buildImporter(ejbFormat, destDir, table);
    }

    public static void buildCubeModelFromEJB(EJBFormat ejbFormat, MetaClass clazz, File destDir) throws Exception {
        Log.getCurrent().info("Write data to " + destDir.getAbsolutePath());
        CubeInterfaceGenerator classGen = new CubeInterfaceGenerator(ejbFormat, new HashSet<>());
        ClassFileModel[] jfiles = classGen.convert(ejbFormat, clazz);
        String packageName = ejbFormat.getPackageName();
        // Dots in the package name become directories, e.g. package a.b and class Foo give
        // destDir/a/b/Foo.java.
        File packageDir = new File(destDir, packageName.replace('.', '/'));
        for (ClassFileModel jfile : jfiles) {
            File classFile = new File(packageDir, jfile.getClassName() + ".java");
            TextUtils.writeToFile(classFile, jfile.generateContent(), "UTF8");
        }
    }

    private static void build(EJBFormat ejbFormat, Table table, File destDir) throws Exception {
        Log.getCurrent().info("Write data to " + destDir.getAbsolutePath());
        ClassFileModel[] jfiles = EJB3TableToObjectConverter.convert(ejbFormat, table);
        String packageName = ejbFormat.getPackageName();
        File packageDir = new File(destDir, packageName.replace('.', '/'));
        for (ClassFileModel jfile : jfiles) {
            File classFile = new File(packageDir, jfile.getClassName() + ".java");
            TextUtils.writeToFile(classFile, jfile.generateContent(), "UTF8");
        }
    }

    private static void buildImporter(EJBFormat ejbFormat, File destDir, Table table) throws Exception {
        String packageName = ejbFormat.getPackageName();
        String tableName = ejbFormat.getTableName();
        // destDir is reassigned twice here and ends as the path of the target file, not a
        // directory.
        destDir = new File(destDir, packageName.replace('.', '/'));
        // Named from the converted table name, as the class inside is.
        destDir = new File(destDir, "Import" + EJB3TableToObjectConverter.convertToFirstUpperCase(EJB3TableToObjectConverter.convertToJavaBase(tableName, ejbFormat)) + ".java");
        Log.getCurrent().info("Write data to " + destDir.getAbsolutePath());
        TextUtils.writeToFile(destDir, EJB3TableToObjectImporter.convert(ejbFormat, table), "UTF8");
    }

    protected static TableImpl extractTableFromName(String tableName, String schemaName, boolean extractImportedKeys, boolean extractExportedKeys, boolean extractIndexes,
    		boolean dontForceToUpperCase, Function<String, String> remarksDecoder, SQLSource datasource)
			throws Exception {
        Log.getCurrent().info("Query data from " + datasource.getClass().getSimpleName() + " / " + schemaName + " : " + tableName);

        // Builds the metadata command with the remarks decoder attached before execution and
        // returns the table that the command produces.
        ExtractMetaData command = new ExtractMetaData(tableName, schemaName, extractImportedKeys, extractExportedKeys, extractIndexes,dontForceToUpperCase);
        command.setRemarksDecoder(remarksDecoder);
        
        return OrmFactory.execute(command, datasource);
    }

}
