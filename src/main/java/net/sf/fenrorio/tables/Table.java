/*
 * Defines the contract shared by base tables and views. It covers named column sets looked up by
 * name or by column, indexes, tablespaces, partitioning, foreign keys and annotations. It also
 * carries a size estimation by which tables compare.
 */
package net.sf.fenrorio.tables;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.Map;

import net.sf.fenrorio.constants.Nullable;
import net.sf.fenrorio.constants.PrimaryKey;
import net.sf.fenrorio.factories.TableMeta;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.schemas.Schema;
import net.sf.fenrorio.tables.partition.PartitionMeta;

public interface Table extends Serializable, Comparable<Table> {
	/**
	 * Shared constant instances of the nullable and primary-key markers.
	 */
	public static Nullable NULLABLE = new Nullable();
	public static PrimaryKey PRIMARY_KEY = new PrimaryKey();

	/**
	 * @return the name of the relation
	 */
	public String getName();

	/**
	 * the columns that form this relation entity
	 * 
	 * @return the collection of columns on this relation
	 */
	public Collection<PhysicalColumn> getColumns();

	/**
	 * Matching rules are left to each implementation; MaterializedView matches names
	 * case-insensitively.
	 */
	public PhysicalColumn getColumn(String columnName);

	public PhysicalColumn getColumn(Column c);

	/**
	 * @return the collection of indexes on this relation
	 */
	public Collection<Index> getIndexes();

	/**
	 * @return true if this object represents a valid relation
	 */
	public boolean isValid();

	public Table newInstance(String tablename) throws Exception;

	public String getDataTableSpace();

	public String getIndexTableSpace();

	public PartitionMeta getPartition();

	public Collection<MaterializedView> getMaterializedViews();

	public MaterializedView getMaterializedView(MaterializedView source);

	public Foreign getForeignWith(Table table);

	public Collection<Foreign> getForeigns();

	public Schema getParent();

	public String getRemarks();

	public String getDescription();

	public void setSizeEstimation(int size);

	public int getSizeEstimation();

	public boolean isLotOfUpdateTable();

	public TableMeta getTableMeta();

	public Structure getStructuralData();

	public boolean isView();

	/**
	 * Ordering is left to implementations; MaterializedView orders by size estimation.
	 */
	public int compareTo(Table table);
	public void addColumn(PhysicalColumn physicalColumn);

	public Map<Class<? extends Annotation>, Annotation> getAnnotations();

	public <T extends Annotation> T getAnnotation(Class<T> annClass);

	/**
	 * True when the column can be resolved in this relation.
	 */
	public boolean contains(Column column);
}
