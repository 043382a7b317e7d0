/*
 * Generates entity model classes from a MySQL table's metadata. The short overloads fill in a
 * default schema, the stage source singleton and a default package, then delegate to the full
 * overload. The full overload configures an EJBFormat and hands it to EJB3Tools, which writes
 * under the "src" directory.
 */
package com.jalvatro.kary.mysql;

import com.jalvatro.kary.sitechenille.core.SiteChenilleSourceStage;

import java.io.File;
import java.util.Arrays;

import net.renmetix.elvono.crud.tools.EJB3TableToObjectConverter;
import net.renmetix.elvono.crud.tools.EJB3Tools;
import net.renmetix.elvono.crud.tools.EJBFormat;
import net.sf.fenrorio.cn.SQLSource;

public class CreateTableFromMySqlQuery {

	protected static void createTable(String tableName, String... pkColumns){
		// Schema and source are fixed here, so only the table name and optional key columns vary
		// per call.
		createTable("lebazardbl646", SiteChenilleSourceStage.getInstance(), tableName, pkColumns);
	}

	protected static void createTable(String schema, SQLSource source, String tableName, String... pkColumns){
		createTable(schema, null, source, tableName, pkColumns);
	}

	/**
	 * A null packageName falls back to the domain package, which is how the three-argument
	 * overload reaches this one.
	 */
	protected static void createTable(String schema, String packageName, SQLSource source, String tableName, String... pkColumns){
		if(packageName == null){
			packageName = "com.jalvatro.kary.sitechenille.domain";
		}
		EJBFormat format = new EJBFormat(EJBFormat.ID_TYPE.USE_PRIMARY_KEYS, packageName , tableName, EJB3TableToObjectConverter.ExtractType.DIRECT_LINK);
		format.setAddComment(false);
		format.setSource(source.getClass());
		format.setAddLabel(false);
		format.setForceAttributeToUpperCase(true);
		// MySQL/MariaDB on Linux: table and schema names are case sensitive.
		format.setDontForceTableNameToUpperCase(true);
		format.setGenerateImportedKeys(true);
		format.setGenerateExportedKeys(true);
		format.setGenerateIndexes(true);
		// Null or empty pkColumns leaves the primary key columns unset on the format.
		if(null != pkColumns && pkColumns.length > 0){
			format.setColumnsForPrimaryKey(Arrays.asList(pkColumns));
		}
		try {
			EJB3Tools.buildEJBModelFromTableName(format, tableName, schema, source, new File("src"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		// Plain name as stored by MySQL: it is looked up in the metadata and gives the class name.
		createTable("mod17_options");
	}

}
