/*
 * Models a named schema or catalog within a database, holding its tables by name plus the
 * tablespaces for data and indexes. The type field decides which role the name plays: getCatalog
 * returns it only for CATALOG_TYPE, getShema only for SCHEMA_TYPE, and toString picks its label
 * the same way. Tables are registered with addTable and validated together by checkAll.
 */
package net.sf.fenrorio.impl;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.schemas.Database;
import net.sf.fenrorio.schemas.Schema;
import net.sf.fenrorio.tables.Table;

public class SchemaImpl implements Constants, Schema, Serializable {
    static final long serialVersionUID = 270277L;

    private String name;

    /**
     * Insertion-ordered, so getTables, checkAll and toString visit tables in the order they were
     * added; a table added under an existing name replaces the earlier one.
     */
    private final Map<String, Table> tables = new LinkedHashMap<String, Table>();
    private Database parent;

    public static final int SCHEMA_TYPE = 0;

    public static final int CATALOG_TYPE = 1;

    /**
     * Defaults to SCHEMA_TYPE; any value other than the two constants makes getCatalog and
     * getShema both return null and leaves toString without a label.
     */
    private int type = SCHEMA_TYPE;
    private String dataTableSpace;
    private String indexTableSpace;

    public SchemaImpl(Database parent) {
        this.setParent(parent);
    }

    public void addTable(Table table) {
        this.tables.put(table.getName(), table);
    }

    @Override
    public Table getTable(String name) {
        return this.tables.get(name);
    }

    public void checkAll() {
        // The push and pop calls must stay paired around the loop so the log's context stack
        // returns to its earlier depth; the boolean returned by isValid is not used here.
        Log.getCurrent().push("CHECK");
        for (Object element : this.tables.values()) {
            Table table = (Table) element;
            table.isValid();
        }
        Log.getCurrent().pop();
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    @Override
    public java.util.Collection<Table> getTables() {
        return this.tables.values();
    }

    /**
     * @return Returns the name.
     */
    @Override
    public String getName() {
        return this.name;
    }

    /**
     * @param name The name to set.
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        if (this.type == CATALOG_TYPE) {
            sb.append("Catalog: ");
        } else if (this.type == SCHEMA_TYPE) {
            sb.append("Schema: ");
        }

        sb.append(getName());

        for (Object element : this.tables.values()) {
            // The two-space indent nests each table under the schema line, one level deeper than
            // the one-space indent DatabaseImpl uses for schemas.
            sb.append("\n  ");
            sb.append(element.toString());
        }
        return sb.toString();
    }

    @Override
    public String getCatalog() {
        if (this.type == CATALOG_TYPE) {
            return getName();
        }
        return null;
    }

    @Override
    public String getShema() {
        if (this.type == SCHEMA_TYPE) {
            return getName();
        }
        return null;
    }

    public void setParent(Database parent) {
        this.parent = parent;
    }

    @Override
    public Database getParent() {
        return this.parent;
    }

    @Override
    public String getDataTableSpace() {
        return this.dataTableSpace;
    }

    @Override
    public String getIndexTableSpace() {
        return this.indexTableSpace;
    }

    public void setDataTableSpace(String dataTableSpace) {
        this.dataTableSpace = dataTableSpace;
    }

    public void setIndexTableSpace(String indexTableSpace) {
        this.indexTableSpace = indexTableSpace;
    }
}
