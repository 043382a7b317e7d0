/*
 * Schema declaring the IMPORT_STATUS table, loaded by the StatusManager constructor.
 */
package net.sf.fenrorio.etl.status;

import net.sf.fenrorio.schemas.Schema;

public interface StatusSchema extends Schema {

	public IMPORT_STATUS getIMPORT_STATUS();
}
