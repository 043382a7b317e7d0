/*
 * Describes a metadata request for one named table in one schema, with flags choosing whether
 * imported keys, exported keys and indexes are extracted, a dontForceToUpperCase flag, and an
 * optional function for remarks. Every field except the decoder is final, and readOnly returns
 * true.
 */
package net.sf.fenrorio.command;

import java.util.function.Function;

public class ExtractMetaData implements Command {

    private final String tableName;
    private final String schemaName;

    private final boolean extractImportedKeys;
    private final boolean extractExportedKeys;
    private final boolean extractIndexes;

    private final boolean dontForceToUpperCase;

    /**
     * The only mutable field; it stays null unless setRemarksDecoder is called.
     */
    private Function<String, String> remarksDecoder;

    /**
     * Short form: imported and exported keys off, indexes on, dontForceToUpperCase off. The table
     * name comes before the schema name.
     */
    public ExtractMetaData(String tableName, String schemaName) {
        this(tableName, schemaName, false, false, true, false);
    }

    public ExtractMetaData(String tableName, String schemaName, boolean extractImportedKeys, boolean extractExportedKeys, boolean extractIndexes, boolean dontForceToUpperCase) {
        super();
        this.tableName = tableName;
        this.schemaName = schemaName;

        this.extractImportedKeys = extractImportedKeys;
        this.extractExportedKeys = extractExportedKeys;
        this.extractIndexes = extractIndexes;

        this.dontForceToUpperCase = dontForceToUpperCase;
    }

    public String getTableName() {
        return tableName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public boolean isExtractImportedKeys() {
        return extractImportedKeys;
    }

    public boolean isExtractExportedKeys() {
        return extractExportedKeys;
    }

    public boolean isExtractIndexes() {
        return extractIndexes;
    }

    public boolean isDontForceToUpperCase() {
        return dontForceToUpperCase;
    }

    public void setRemarksDecoder(Function<String, String> remarksDecoder) {
        this.remarksDecoder = remarksDecoder;
    }

    public Function<String, String> getRemarksDecoder() {
        return remarksDecoder;
    }

    @Override
    public Command copy() {
        // The constructor does not take the decoder, so it is set separately to carry it into the
        // copy; the function object itself is shared.
        ExtractMetaData copy = new ExtractMetaData(tableName, schemaName, extractImportedKeys, extractExportedKeys, extractIndexes, dontForceToUpperCase);
        copy.setRemarksDecoder(remarksDecoder);
        return copy;
    }

    @Override
    public boolean readOnly() {
        return true;
    }

}
