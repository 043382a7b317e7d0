/*
 * Read-only contract for a schema: its tables, listed or fetched by name, its catalog, its parent
 * Database and its tablespaces.
 */
package net.sf.fenrorio.schemas;

import java.util.Collection;

import net.sf.fenrorio.tables.Table;

public interface Schema {
    Collection<Table> getTables();

    Table getTable(String name);

    String getName();

    String getCatalog();

    String getShema();

    Database getParent();

    String getDataTableSpace();

    String getIndexTableSpace();
}
