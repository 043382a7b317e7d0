package net.sf.fenrorio.tables;

/**
 * A table that is a view on a relation.
 */
public interface View extends Table {
}
