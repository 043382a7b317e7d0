/*
 * Builds Oracle CREATE TABLESPACE statements for data and index tablespaces. Each datafile goes
 * under the database or index directory set at construction, in a relative path made from the
 * lowercased schema name and, for tables with a local tablespace, the sub directory and lowercased
 * table name. Each method adds that relative path to requiredDirectories. The autoextend step
 * comes from the table's size estimate through getSize and getExt; index tablespaces use half of
 * it. ALLOW_LARGE_TABLE gates a 32k block size, for index tablespaces only.
 */
package net.sf.fenrorio.dialects.oracle;

import java.util.Set;

import net.sf.fenrorio.dialects.StorageDialect;
import net.sf.fenrorio.schemas.Schema;
import net.sf.fenrorio.tables.Table;

public class OracleStorageDialect extends StorageDialect {


	/**
	 * Public static flag shared by every instance; only index tablespace creation reads it.
	 */
	public static boolean ALLOW_LARGE_TABLE=false;
	
	/**
	 * Constructor for OracleStorageDialect.
	 * 
	 * @param dataBaseDirectory
	 * @param indexDirectory
	 */
	public OracleStorageDialect(String dataBaseDirectory, String indexDirectory) {
		super();
		setIndexDirectory(indexDirectory);
		setDatabaseDirectory(dataBaseDirectory);

	}


	
	protected String generateDataTableSpaceCreationCode(
		Schema schema,
		Table table,
		String subDirectory,
		String tableSpaceName,
		boolean largeTable,
		boolean compress,
		Set<String> requiredDirectories) {
		
		String directory = "";
		if (schema != null) {
			directory = schema.getName().toLowerCase();
		}
		// Example: schema Sales, subDirectory "/part" and table Orders give "sales/part/orders".
		// That path is recorded, then a slash is added before the datafile name. With no schema
		// and no local table, "" is recorded and no slash is added.
		if (table != null && table.getStructuralData().isLocalTableSpace()) {
			directory += subDirectory + "/" + table.getName().toLowerCase();
		}
		requiredDirectories.add(directory);
		if (directory.length() > 0)
			directory+="/";
			
		int size = getSize(table);
		int ext = getExt(size);
		StringBuffer sb = new StringBuffer();

		sb.append("CREATE TABLESPACE \"");
		sb.append(tableSpaceName);
		
		sb.append("\"  ");
		// The NEXT extent in megabytes is the ext value from getExt.
		sb.append(" DATAFILE '" + getDatabaseDirectory() + (directory+tableSpaceName.toLowerCase()) + ".dbf' SIZE "+(size*0)+"1M REUSE AUTOEXTEND ON NEXT "+ext+"M ");
		
		sb.append(" EXTENT MANAGEMENT LOCAL SEGMENT SPACE MANAGEMENT  AUTO ");
		if (compress) {
			sb.append(" DEFAULT COMPRESS ");
		}
		return sb.toString();
		
	}
	
	
	
	/**
	 * Picks the autoextend step from the size: 32 up to 64, 64 for 65 to 128, 128 for 129 to 256,
	 * and 256 above.
	 */
	private int getExt(int size) {
		int ext = 32;
		if (size > 64) {
			ext = 64;
		}
		if (size > 128) {
			ext = 128;
		}
		if (size > 256) {
			ext = 256;
		}
		return ext;
	}



	/**
	 * With no table, or an estimate of 100 or less, the size is 32. Otherwise it is (estimate /
	 * 100000) * 7 / 3, rounded down to a multiple of 32, with 32 as the minimum. For example,
	 * 10,000,000 gives 100 * 7 / 3 = 233, which rounds to 224; getExt(224) is 128.
	 */
	private int getSize(Table table) {
		int size=32;
		if (table != null  && table.getSizeEstimation() > 100) {
			size = (table.getSizeEstimation()/100000)*7/3/32*32;
			if (size<32) size=32;
		}
		return size;
	}
	
	
	protected String generateIndexTableSpaceCreationCode(
		Schema schema,
		Table table,
		String subDirectory,
		String tableSpaceName,
		boolean largeTable,
		boolean compress,
		Set<String> requiredDirectories) {

		String directory = "";
		if (schema != null) {
			directory = schema.getName().toLowerCase();
		}
		if (table != null && table.getStructuralData().isLocalTableSpace()) {
			directory += subDirectory + "/" + table.getName().toLowerCase();
		}
		requiredDirectories.add(directory);
		if (directory.length() > 0)
			directory+="/";

		int size = getSize(table);
		int ext = getExt(size);
		// Index tablespaces halve both values; for example, 224 and 128 become 112 and 64.
		size/=2;
		ext/=2;
		
		StringBuffer sb = new StringBuffer();

		sb.append("CREATE TABLESPACE \"");
		sb.append(tableSpaceName);
		
		sb.append("\"  ");
		sb.append(" DATAFILE '" + getIndexDirectory() + (directory+tableSpaceName.toLowerCase()) + ".dbf' SIZE "+(size*0)+"1M REUSE AUTOEXTEND ON NEXT "+ext+"M ");
	
		sb.append(" EXTENT MANAGEMENT LOCAL SEGMENT SPACE MANAGEMENT  AUTO ");
		if (compress) {
			sb.append(" DEFAULT COMPRESS ");
		}
		// BLOCKSIZE 32k needs both the largeTable argument and the static flag.
		if (largeTable && ALLOW_LARGE_TABLE) {
			sb.append(" BLOCKSIZE 32k ");
		}
		return sb.toString();
		
	}
	
	
	/** 
	* @see net.sf.fenrorio.dialects.StorageDialect#getStorageWord()
	*/
	public String getStorageWord() {
		return "TABLESPACE";
	}

}
