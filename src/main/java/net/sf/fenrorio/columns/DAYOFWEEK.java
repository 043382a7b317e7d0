package net.sf.fenrorio.columns;

import net.sf.fenrorio.constants.Nullable;
import net.sf.fenrorio.constants.PrimaryKey;

/**
 * Specify a day of the week, stored as a TINYINT
 * 
 */
public class DAYOFWEEK extends TINYINT {

    static final long serialVersionUID = 1;

    /**
     * The implicit super() gives the TINYINT defaults. This class only gives the column a distinct
     * type.
     */
    public DAYOFWEEK() {
    }

    public DAYOFWEEK(String description) {
        super(description);
    }

    public DAYOFWEEK(PrimaryKey primaryKey) {
        super(primaryKey);
    }

    public DAYOFWEEK(Nullable nullable) {
        super(nullable);
    }
}
