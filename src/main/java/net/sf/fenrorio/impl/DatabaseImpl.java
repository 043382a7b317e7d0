/*
 * Holds a database's SQL traits (catalog separator, identifier quote string, whether schemas and
 * catalogs may qualify names in data manipulation) together with its schemas, keyed by name.
 * Schemas are added with addSchema and found by name with getSchema, while the traits are plain
 * properties filled by setters.
 */
package net.sf.fenrorio.impl;

import java.util.Map;

import net.sf.fenrorio.schemas.Database;
import net.sf.fenrorio.schemas.Schema;

public class DatabaseImpl implements Constants,Database {
    static final long serialVersionUID = 1L;

    private String catalogSeparator = null;
    private String identifierQuoteString = null;

    private boolean supportsSchemasInDataManipulation = false;

    private boolean supportsCatalogsInDataManipulation = false;

    /**
     * LinkedHashMap keeps schemas in the order they were first added, so getBases and toString
     * list them in that order.
     */
    private final Map<String,Schema> bases = new java.util.LinkedHashMap<String,Schema>();

    public DatabaseImpl() {
    }

    public java.util.Collection<Schema> getBases() {
        // Returns a live view of the map values, not a copy, so later addSchema calls show through
        // it.
        return this.bases.values();
    }

    public void addSchema(Schema bases) {
        // A second schema with the same name replaces the first but keeps its original position in
        // the order; the schema's parent is not set here.
        this.bases.put(bases.getName(), bases);
    }

    public Schema getSchema(String schema) {
        return this.bases.get(schema);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("Database");

        for (Object element : this.bases.values()) {
            sb.append("\n ");
            sb.append(element.toString());
        }
        return sb.toString();
    }

    @Override
    public String getCatalogSeparator() {
        return this.catalogSeparator;
    }

    public void setCatalogSeparator(String catalogSeparator) {
        this.catalogSeparator = catalogSeparator;
    }

    @Override
    public String getIdentifierQuoteString() {
        return this.identifierQuoteString;
    }

    public void setIdentifierQuoteString(String identifierQuoteString) {
        this.identifierQuoteString = identifierQuoteString;
    }

    @Override
    public boolean isSupportsCatalogsInDataManipulation() {
        return this.supportsCatalogsInDataManipulation;
    }

    public void setSupportsCatalogsInDataManipulation(boolean supportsCatalogsInDataManipulation) {
        this.supportsCatalogsInDataManipulation = supportsCatalogsInDataManipulation;
    }

    @Override
    public boolean isSupportsSchemasInDataManipulation() {
        return this.supportsSchemasInDataManipulation;
    }

    public void setSupportsSchemasInDataManipulation(boolean supportsSchemasInDataManipulation) {
        this.supportsSchemasInDataManipulation = supportsSchemasInDataManipulation;
    }
}
