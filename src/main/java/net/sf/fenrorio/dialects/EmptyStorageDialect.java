package net.sf.fenrorio.dialects;

import java.util.Set;

import net.sf.fenrorio.schemas.Schema;
import net.sf.fenrorio.tables.Table;

/**
 * Empty implementation of the Table Space dialect. To be used for
 * data bases which do not have table space capabilities.
 */
public class EmptyStorageDialect extends StorageDialect {

	public EmptyStorageDialect() {
		// Set to an empty string rather than left null.
		setDatabaseDirectory("");
	}

	/**
	 * The table and view callers in StorageDialect skip zero-length code, so this adds nothing to
	 * their batch.
	 */
	protected String generateDataTableSpaceCreationCode(Schema schema, Table table, String subDirectory, String tableSpaceName, boolean largeTable, boolean compress, Set<String> requiredDirectories) {
		return "";
	}

	protected String generateIndexTableSpaceCreationCode(Schema schema, Table table, String subDirectory, String tableSpaceName, boolean largeTable, boolean compress, Set<String> requiredDirectories) {
		return "";
	}

	/**
	 * This dialect has no storage keyword.
	 */
	public String getStorageWord() {
		return null;
	}
}
