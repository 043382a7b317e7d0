package net.sf.fenrorio.interfaces;

import java.lang.annotation.Annotation;
import java.util.Map;

import net.sf.fenrorio.factories.TableMeta;
import net.sf.fenrorio.sql.ETL;

/**
 * A no-argument table getter returning this type is answered by TableHandler with the column named
 * after "get".
 */
public interface PhysicalColumn extends Column {

    /**
     * Retourne la valeur default de la column.
     */
    String getDefaultValue();

    /**
     * Return the column size.
     * For char or varchar, it is the correct size, but in some case it can be the max size.
     */
    int getSize();

    /**
     * Get the SQL type of the specified column.
     */
    int getType();

    /**
     * Please note that if this table is associated with a sequence then
     * int represent by default with {@link #getType()} are converted to long.
     *
     * @return retourne la class correspondant au type du champs en fonction de son type SQL.
     */
    Class<?> getJavaType();

    /**
     * Check if the column is nullable.
     * <p>
     * Note: the function can return yes but there is
     * some triggers which ensure that some test are made before inserts,
     * then thje final answer (this implementation) is that the column
     * is not nullable.
     */
    boolean isNullable();

    /**
     * @see java.sql.DatabaseMetaData
     */
    int getNullable();

    /**
     * For a column of numerique (like float).
     * This represent the column size after teh coma.
     */
    int getDecimalDigits();

    /**
     * Retrieves the designated column's database-specific type name.
     *
     * @return type name used by the database. If the column type is
     *         a user-defined type, then a fully-qualified type name is returned.
     */
    String getTypeName();

    /**
     * Check if the column is the primary key column.
     *
     * @return true if the column is the primary key.
     */
    @Override
    boolean isPrimaryKey();

    /**
     * Check if the column must be auto incremented.
     * <p>
     * This method must be used only to check if a column must be auto
     * incremented when the application tried to do a merge() on the instance that
     * contain this column.
     *
     * @return true if the java class of this table must be initiate using database.
     */
    boolean isAutoIncrement();

    String getSequenceName();

    TableMeta getTableMeta();

    /**
     * @return true if the column must be initialized by java code.
     */
    boolean isJavaAutoIncrement();

    /**
     * @return a java generated id to insert on this column.
     */
    Object getJavaAutoIncrementId();

    ETL.Operation getMergeType();

    /**
     * Keyed by annotation type, so each annotation type appears at most once.
     */
    Map<Class<? extends Annotation>,Annotation> getAnnotations();

    <T extends Annotation> T getAnnotation(Class<T> annotationClass);
}
