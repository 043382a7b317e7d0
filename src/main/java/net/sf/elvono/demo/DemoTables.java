package net.sf.elvono.demo;

import net.sf.fenrorio.columns.BIG_INTEGER;
import net.sf.fenrorio.columns.VARCHAR;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.schemas.Schema;
import net.sf.fenrorio.tables.Table;

/**
 * Tables de la base de démonstration vues par le navigateur SQL (NavigationConversation) : la table
 * des fonctions passport créée par Hibernate.
 */
public interface DemoTables extends Schema {

	PASSPORTFONCTION getPASSPORTFONCTION();

	interface PASSPORTFONCTION extends Table {
		PhysicalColumn ID = new BIG_INTEGER(PRIMARY_KEY);
		PhysicalColumn REFERENCE = new VARCHAR(255, NULLABLE, "Référence");
		PhysicalColumn LIBELLE = new VARCHAR(255, NULLABLE, "Libellé");
	}
}
