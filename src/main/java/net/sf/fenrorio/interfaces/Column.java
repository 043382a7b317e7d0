/*
 * Describes a table column by name, full name, description and remarks, with its owning table,
 * value formatter, access restriction and whether it is a primary-key column.
 */
package net.sf.fenrorio.interfaces;

import java.io.Serializable;

import net.sf.elvavex.security.RolesAllowed;
import net.sf.fenrorio.format.Formater;
import net.sf.fenrorio.tables.Table;
import net.sourceforge.renrorex.model.Identifier;

/**
 * Represente une colonne d'une table.
 */
public interface Column extends Serializable, Identifier {

    String getDescription();

    String getFullName();

    String getRemarks();

    String getName();

    Formater getFormater();

    Table getTable();

    RolesAllowed getRestriction();

    boolean isPrimaryKey();
}
