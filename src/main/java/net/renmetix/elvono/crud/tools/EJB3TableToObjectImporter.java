/*
 * Generates, as a string, the Java source of an importer class that extends ImporterEJB for one
 * table, taking its names, factory, SQL source, renames and queries from an EJBFormat. convert
 * writes the package, the imports from buildImports, the class header, the constructor and
 * getFactory. It then walks the table's columns once, writing each column's setter call into
 * updateObject and collecting primary-key fragments for setKeyFilter, getEJBKey and getResultKey.
 * After that come retrieveData and countData, which filter on the synchronize key column when one
 * is set, then getProcessId and a main method. keyType alone decides the key type used in the
 * header, constructor, imports and lowerLimit parameters.
 */
package net.renmetix.elvono.crud.tools;

import java.util.Map;

import net.renmetix.elvono.crud.importer.ImporterEJB;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.command.ReadonlyStatement;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.sql.OrmFactory;
import net.sf.fenrorio.tables.Table;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.EJBFactory;

public class EJB3TableToObjectImporter {

    /**
     * The returned text is one complete source file, and the order of appends below is the order
     * of members in the generated class, so the brace opened by the class header is closed only by
     * the final append.
     */
    public static String convert(EJBFormat ejbFormat, Table table) {
        StringBuffer sb = new StringBuffer();
        String tableName = ejbFormat.getTableName();
        String packageName = ejbFormat.getPackageName();
        Class<? extends EJBFactory> factory = ejbFormat.getFactory();
        Class<? extends SQLSource> source = ejbFormat.getSource();
        Map<String, String> propertyMap = ejbFormat.getPropertyMap();
        // Both the object class name and the importer class name, which is the same name prefixed
        // with Import, come from the format's table name, not from table.getName(), which serves
        // only in the default SQL.
        String objectClassName = EJB3TableToObjectConverter.convertToFirstUpperCase(EJB3TableToObjectConverter.convertToJavaBase(tableName, ejbFormat));
        String className = "Import" + objectClassName;
        sb.append("package " + packageName + ";\n");

        buildImports(ejbFormat, sb, factory, source);
        sb.append("\n");
        //buildClazz
        sb.append("public class " + className + " extends " + ImporterEJB.class.getSimpleName() + "<" + objectClassName);
        // The key type fills the second type parameter, the constructor class argument and the
        // lowerLimit parameter type (see keyType).
        sb.append("," + keyType(ejbFormat).getSimpleName());
        sb.append("> {\n\n");
        // Extra member text from the format goes in verbatim right after the class brace, before
        // the constructor; it defaults to an empty string.
        sb.append(ejbFormat.getAdditionnalImporterProperties());
 
        //buildConstructor
        buildConstructor(sb, objectClassName, className, ejbFormat);
        //buildfactory
        buildFactory(sb, factory);
        // Extra code from the format lands between getFactory and updateObject.
        sb.append(ejbFormat.getAdditionnalImporterCode());
        //buildupdate object
        sb.append(
                 "@Override \n" +
                 "    protected boolean updateObject(" + DataAccessLayer.class.getSimpleName() + " t," +Result.class.getSimpleName() + " data, int row, "+objectClassName + " filter,boolean isNew) \n"+
                 "         throws Exception {\n "
        );
        
        
        // These three buffers gather only primary-key fragments during the same column loop that
        // writes updateObject straight into sb; they are flushed afterwards into their own
        // methods, so each key method lists the key columns in table column order.
        StringBuffer setKeyFilter = new StringBuffer();
        StringBuffer getEJBKey = new StringBuffer();
        StringBuffer getResultKey = new StringBuffer();
                
        for (PhysicalColumn c : table.getColumns()) {
            // A binary column is read by getBytes, as "byte[]" makes no method name.
            String type = c.getJavaType() == byte[].class ? "Bytes" : c.getJavaType().getSimpleName();
            String columnName = c.getName();
            String attributeBaseName = columnName;
            // A property map entry renames only the attribute; the generated read call still uses
            // the database column name.
            if (propertyMap.containsKey(columnName)) {
                attributeBaseName = propertyMap.get(columnName);
            }
            String attributeName = EJB3TableToObjectConverter.convertToJavaBase(attributeBaseName, ejbFormat);
            String attributeUppperCaseName = EJB3TableToObjectConverter.convertToFirstUpperCase(attributeName);
            // For an Integer column ID this yields getInteger(data, row, "ID").
            String importSource =  "get"+type+"(data, row, \"" + columnName + "\")";
            // A replacement entry substitutes the whole read expression, and that text then
            // appears in updateObject and, for a key column, in setKeyFilter and getResultKey too.
            if(ejbFormat.getPropertyImportReplacementMap().containsKey(columnName)) {
                importSource   = ejbFormat.getPropertyImportReplacementMap().get(columnName);
            }
            String set = "filter.set" + attributeUppperCaseName +
                             "(" + importSource+");\n";
            
            // getEJBKey appends the filter's key getters and getResultKey reads the same columns
            // from the row in the same order, so both concatenate the same values with no
            // separator, e.g. key values 12 and 3 both give "123".
            if(c.isPrimaryKey()){
                setKeyFilter.append(set);
                getEJBKey.append("sb.append(filter.get" + attributeUppperCaseName + "());\n");
                getResultKey.append("sb.append(" + importSource + ");\n");
            }
            sb.append(set);
            // Only the synchronize key column reports its value through
            // updateNextLowerLimitIfGreater, and only after its setter has run, so the getter
            // returns the value just imported.
            if(ejbFormat.getSynchronizeKeyType() != null && columnName.equals(ejbFormat.getSynchronizeKeySource())) {
                sb.append("updateNextLowerLimitIfGreater(filter.get" + attributeUppperCaseName + "());\n");
            }
        }
        
    	// The generated updateObject returns true for every row.
    	sb.append("return true;\n");
        sb.append("}\n\n");
        sb.append(
                "@Override \n"+
                "    protected void setKeyFilter(" + DataAccessLayer.class.getSimpleName() + " t," +Result.class.getSimpleName() + " data, int row, "+objectClassName + " filter) \n"+
                "         throws Exception {\n "
        );
        sb.append(setKeyFilter);
        sb.append("}\n\n");
        sb.append(
                "@Override\n" +
                "    protected String getEJBKey(" + objectClassName + " filter) {\n"+
                "      StringBuffer sb = new StringBuffer();\n"
        );
        
        sb.append(getEJBKey);
        sb.append("\n   return sb.toString();\n"+
                "    }\n\n");

        sb.append(
                "@Override\n" +
                "    protected String getResultKey(" + Result.class.getSimpleName() + " data, int row) {\n" +
                "      StringBuffer sb = new StringBuffer();\n"
        );
        
        sb.append(getResultKey);
        sb.append("\n   return sb.toString();\n"+
                "    }\n\n");
        //buidRetrieveData
        sb.append(
                "@Override \n" +
                "    protected " + Result.class.getSimpleName() + " retrieveData(" + keyType(ejbFormat).getSimpleName() + " lowerLimit, Object discriminant) throws Exception {\n"
        );
        sb.append(ReadonlyStatement.class.getSimpleName() + " query ; \n");
        // Without a synchronize key type the query reads every row; with one, the generated code
        // uses the full query while lowerLimit is null and otherwise the same query plus a
        // greater-than filter, e.g. table ORDERS and source ID give select * from ORDERS where ID
        // > ? bound to lowerLimit.
        if(ejbFormat.getSynchronizeKeyType() == null) {
            sb.append(" query = new " + ReadonlyStatement.class.getSimpleName() + "(\n \"");
            String query = "select * from " + table.getName();
            // A custom import query replaces the table default in both branches, and the where
            // clause is appended to it as it stands.
            if (ejbFormat.getImportDataQuery() != null) {
                query = ejbFormat.getImportDataQuery();
            }
            sb.append(query);
            sb.append("\"); \n");            
        } else {
            sb.append(" if(lowerLimit==null) query = new " + ReadonlyStatement.class.getSimpleName() + "(\n \"");
            String query = "select * from " + table.getName();
            if (ejbFormat.getImportDataQuery() != null) {
                query = ejbFormat.getImportDataQuery();
            }
            sb.append(query);
            sb.append("\"); \n");            
        	sb.append(" else query = new " + ReadonlyStatement.class.getSimpleName() + "(\n \"");
            sb.append(query + " where " + ejbFormat.getSynchronizeKeySource() +" > ?");
            sb.append("\",lowerLimit); \n");
                        
        }
        // Data rows load at minimum thread priority; the count query below runs without that
        // setting.
        sb.append("  return " + OrmFactory.class.getSimpleName() + ".execute(query.setLoadInBackgroundPriority(Thread.MIN_PRIORITY),\n" +
                "          " + source.getSimpleName() + ".getInstance());\n" +
                "    }\n");

        //buidCountData
        sb.append(
                "@Override \n" +
                "    protected int countData(" + keyType(ejbFormat).getSimpleName() + " lowerLimit) throws Exception {\n"
        );
        sb.append(ReadonlyStatement.class.getSimpleName() + " query ; \n");
        // The count query follows the same null-lowerLimit rule as retrieveData, giving select
        // count(*) from ORDERS where ID > ? in the example above.
        String query = "select count(*) from " + table.getName();
        if (ejbFormat.getImportCountQuery() != null) {
            query = ejbFormat.getImportCountQuery();
        }        
        if(ejbFormat.getSynchronizeKeyType() == null) {
            sb.append(" query = new " + ReadonlyStatement.class.getSimpleName() + "(\n \"");
            sb.append(query);
            sb.append("\"); \n");            
        } else {
        	sb.append("if(lowerLimit==null) query = new " + ReadonlyStatement.class.getSimpleName() + "(\n \"");
            sb.append(query);
            sb.append("\"); \n");
        	sb.append("else query = new " + ReadonlyStatement.class.getSimpleName() + "(\n \"");
            sb.append(query + " where " + ejbFormat.getSynchronizeKeySource() + " > ?");
            sb.append("\",lowerLimit); \n");
        }
        sb.append("   " + Result.class.getSimpleName() + " result = " + OrmFactory.class.getSimpleName() + ".execute(query,\n" +
                "          " + source.getSimpleName() + ".getInstance());\n   ");
        // An empty count result yields 0; otherwise the generated code returns the int in row 0,
        // column 0.
        sb.append(" if (result.getRowCount() == 0)  \n" +
                "    return 0; \n" +
                "    return result.getInt(0, 0);\n");
        sb.append(
                "  }\n");

        //buidImportClassName
        sb.append(
                "@Override \n"+
                "    protected String getProcessId() {\n"+
                "      return \"" + className + "\";\n"+
                "    }\n\n");

        // Each generated importer can be started on its own as a program. It closes the factory
        // and its cache, whose threads would otherwise keep the program running.
        sb.append( "public static void main(String[] argv) {\n" +
                "      try {\n" +
                "        new " + className + "().run();\n" +
                "      } finally {\n" +
                "        " + factory.getSimpleName() + ".getInstance().shutdown();\n" +
                "      }\n" +
                "    }\n\n");
        

        //End class
        sb.append("}");
        return sb.toString();
        
    }

    /**
     * Emits getFactory returning the singleton of the format's factory class, the same class the
     * generated main shuts down.
     */
    private static void buildFactory(StringBuffer sb, Class<? extends EJBFactory> factory) {
        sb.append("@Override \n"+
                "     protected " + EJBFactory.class.getSimpleName() + " getFactory() { \n"+
                "      return " + factory.getSimpleName() + ".getInstance(); \n"+
                "    }\n\n");
    }

    /**
     * Passes the object class and the key type class to the ImporterEJB constructor.
     */
    private static void buildConstructor(StringBuffer sb, String objectClassName, String className, EJBFormat format) {
        sb.append("public " + className + "() {\n"+
                " super(" + objectClassName + ".class," + keyType(format).getSimpleName() + ".class); \n"+
                "    }\n");
    }

    /**
     * Imports the fixed framework types plus the format's source, factory and key type classes,
     * because the generated code names all of them by simple name only.
     */
    private static void buildImports(EJBFormat ejbFormat, StringBuffer sb, Class<? extends EJBFactory> factory, Class<? extends SQLSource> source) {
        sb.append("import " + ImporterEJB.class.getName() + ";\n");
        sb.append("import " + ReadonlyStatement.class.getName() + ";\n");
        sb.append("import " + Result.class.getName() + ";\n");
        sb.append("import " + OrmFactory.class.getName() + ";\n");
        sb.append("import " + EJBFactory.class.getName() + ";\n");
        sb.append("import " + source.getName() + ";\n");
        sb.append("import " + factory.getName() + ";\n");
        sb.append("import " + DataAccessLayer.class.getName() + ";\n");
        sb.append("import " + keyType(ejbFormat).getName() + ";\n");
    }

    /**
     * ImporterEJB bounds its key type by Comparable of itself, which neither the raw default
     * Comparable nor a null type (no incremental sync) meets: both are named String then, and with
     * no sync column the lower limit stays null.
     */
    private static Class<?> keyType(EJBFormat format) {
        Class<?> type = format.getSynchronizeKeyType();
        return type == null || type == Comparable.class ? String.class : type;
    }



}
