package net.sf.fenrorio.interfaces;

/**
 * Represent a column which is not a simple field.
 * This means the column should be fetched with some sort of subselect and calculation.
 *
 */
public interface CalculatedColumn extends Column {
}
