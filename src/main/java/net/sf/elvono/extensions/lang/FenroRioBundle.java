/*
 * Fills the inherited ModuleBundle text map from column remarks, walking every table of every
 * schema passed to the constructor. Each column with non-null remarks is registered under both its
 * name and its full name.
 */
package net.sf.elvono.extensions.lang;

import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.schemas.Schema;
import net.sf.fenrorio.tables.Table;

/**
 * Uses the column remarks of FenroRio schemas as bundle texts.
 */
public class FenroRioBundle extends ModuleBundle {
    
    public FenroRioBundle(Schema...schemas){
        for(Schema schema : schemas){
            loadColumnsLabel(schema);
        }
    }
    
    protected void loadColumnsLabel(Schema schema){
        for(Table table : schema.getTables()){
            loadColumnsLabel(table);
        }
    }
    
    protected void loadColumnsLabel(Table table){
        for(Column c : table.getColumns()){
            // Columns without remarks are skipped. A later column with the same name overwrites an
            // earlier column's text.
            if(c.getRemarks() != null){
                setText(c.getName(), c.getRemarks());
                setText(c.getFullName(), c.getRemarks());
            }
        }
    }
}
