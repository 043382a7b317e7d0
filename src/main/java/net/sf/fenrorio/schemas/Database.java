package net.sf.fenrorio.schemas;

import java.io.Serializable;

/**
 * An abstract interface for all generic SQL databases.
 * 
 */
public interface Database extends Serializable {
    /**
     * Implementations must be serializable, since this interface extends Serializable.
     */
    String getIdentifierQuoteString();

    String getCatalogSeparator();

    boolean isSupportsCatalogsInDataManipulation();

    boolean isSupportsSchemasInDataManipulation();
}
