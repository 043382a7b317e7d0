/*
 * Models a materialized view as its own set of member and measure columns taken from a parent
 * table. Tablespaces, structure, foreign-key lookup, schema, remarks and table metadata are
 * delegated to that parent. Columns are added one by one, or in batches from a dimension's levels
 * or a measure group. The copy constructors rebuild both lists by resolving each source column by
 * name on a target table. On first lookup, members and then measures are wrapped into an
 * upper-cased name map owned by the view, and the parent's indexes are filtered once and cached,
 * so all columns should be added before the first lookup.
 */
package net.sf.fenrorio.tables;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.fenrorio.factories.TableMeta;
import net.sf.fenrorio.impl.ColumnImpl;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.schemas.Schema;
import net.sf.fenrorio.tables.partition.PartitionMeta;
import net.sf.fenrorio.warehouse.Dimension;
import net.sf.fenrorio.warehouse.Measures;

/**
 * A Materialized view defines an alternative physical structure for a table,
 * made of member and measure columns.
 * <p>
 * MaterializedViews contain only reference to physical columns and only the
 * columns specifically defined
 * 
 */
public class MaterializedView implements Serializable, Table {
	static final long serialVersionUID = 1L;
	private final List<PhysicalColumn> members;
	private final List<PhysicalColumn> measures;
	/**
	 * Name lookup built by setupColumns on first use and never rebuilt; it stays null until then.
	 */
	private Map<String, PhysicalColumn> columnsByName;
	private String name;
	/**
	 * Suffix used to derive the view's name when no explicit name is set.
	 */
	private String baseName;
	private PartitionMeta partition;
	/**
	 * Parent table; getName needs it when no name is set, and every delegating getter reads it.
	 */
	private Table table;
	private boolean insertOnly = false;
	/**
	 * Zero means unset, in which case getSizeEstimation falls back to the member count.
	 */
	private int sizeEstimation;
	private boolean lotOfUpdateTable;
	private Map<Class<? extends Annotation>, Annotation> annotations;
	/**
	 * The parent's indexes restricted to this view, filled on the first getIndexes call.
	 */
	private ArrayList<Index> indexes;

	public boolean isLotOfUpdateTable() {
		return lotOfUpdateTable;
	}

	public void setLotOfUpdateTable(boolean isLotOfUpdate) {
		this.lotOfUpdateTable = isLotOfUpdate;
	}

	public MaterializedView() {
		this.members = new ArrayList<PhysicalColumn>();
		this.measures = new ArrayList<PhysicalColumn>();
		this.setInsertOnly(false);
	}

	public MaterializedView(PartitionMeta partition) {
		this(false, partition);
	}

	public MaterializedView(boolean insertOnly, PartitionMeta partition) {
		this.members = new ArrayList<PhysicalColumn>();
		this.measures = new ArrayList<PhysicalColumn>();
		this.setPartition(partition);
		this.setInsertOnly(insertOnly);
	}

	/**
	 * Copies source under an explicit name, resolving its columns against the source's own parent
	 * table.
	 */
	public MaterializedView(String name, String baseName,
			MaterializedView source) {
		this.members = new ArrayList<PhysicalColumn>();
		this.measures = new ArrayList<PhysicalColumn>();
		this.setTable(source.getTable());
		this.setName(name, baseName);
		copyFrom(source.getTable(), source);
	}

	/**
	 * Rebinds source to another parent: the name stays null, so getName derives it from the new
	 * parent's name and the source's base name, and every column must resolve by name on that
	 * parent.
	 */
	public MaterializedView(Table parent, MaterializedView source) {
		this.members = new ArrayList<PhysicalColumn>();
		this.measures = new ArrayList<PhysicalColumn>();
		this.setTable(parent);
		this.setBaseName(source.getBaseName());
		copyFrom(parent, source);
	}

	@Override
	public void addColumn(PhysicalColumn column) {
		throw new RuntimeException("Not implemented");
	}

	/**
	 * Copies flags, partition and size estimation, then looks up each source member and measure on
	 * parent, so the new lists hold the parent's columns rather than the source's. A column the
	 * parent yields null for makes addMember throw. Because getSizeEstimation falls back to the
	 * member count, a source with no estimation and four members gives the copy an explicit 4.
	 */
	private void copyFrom(Table parent, MaterializedView source) {
		this.setInsertOnly(source.insertOnly);
		this.setPartition(source.getPartition());
		this.setSizeEstimation(source.getSizeEstimation());
		this.setLotOfUpdateTable(source.isLotOfUpdateTable());
		for (Iterator<?> it = source.getMembers().iterator(); it.hasNext();) {
			Column c = (Column) it.next();
			this.addMember(parent.getColumn(c));
		}
		for (Iterator<?> it = source.getMeasures().iterator(); it.hasNext();) {
			Column c = (Column) it.next();
			this.addMeasure(parent.getColumn(c));
		}
	}

	public String getBaseName() {
		return baseName;
	}

	@Override
	public String toString() {
		return this.getName();
	}

	@Override
	public String getName() {
		// Without an explicit name the name is derived, e.g. table SALES and base name M1 give
		// ASALES_M1; table must be set in this case.
		if (name == null) {
			return "A" + table.getName() + "_" + this.baseName;
		}
		return name;
	}

	public void setName(String name, String baseName) {
		this.name = name;
		this.baseName = baseName;
	}

	public void setBaseName(String baseName) {
		this.baseName = baseName;
	}

	public List<PhysicalColumn> getMembers() {
		return members;
	}

	public List<PhysicalColumn> getMeasures() {
		return measures;
	}

	/**
	 * Adds as members every column the dimension reports for the given detail level, in the order
	 * returned, and returns this view for chaining.
	 */
	public MaterializedView addDimension(Dimension dimension, int detailLevel) {
		PhysicalColumn[] members = dimension
				.getColumnsWithinLevel(detailLevel);
		for (int i = 0; i < members.length; i++) {
			this.addMember(members[i]);
		}
		return this;
	}

	public MaterializedView addDimension(Dimension dimension,
			Column detailLevel) {
		PhysicalColumn[] members = dimension
				.getColumnsWithinLevel(detailLevel);
		for (int i = 0; i < members.length; i++) {
			this.addMember(members[i]);
		}
		return this;
	}

	/**
	 * Every column of the measure group is added as a measure, in the order returned.
	 */
	public MaterializedView addMeasure(Measures measures) {
		PhysicalColumn[] members = measures.getColumns();
		for (int i = 0; i < members.length; i++) {
			this.addMeasure(members[i]);
		}
		return this;
	}

	/**
	 * Null is rejected here because setupColumns later reads each column's name; duplicates are
	 * not checked and are kept.
	 */
	public MaterializedView addMember(PhysicalColumn column) {
		if (column == null) {
			throw new RuntimeException("Could not add null values");
		}
		members.add(column);
		return this;
	}

	public MaterializedView addMeasure(PhysicalColumn column) {
		if (column == null) {
			throw new RuntimeException("Could not add null values");
		}
		measures.add(column);
		return this;
	}

	public void setPartition(PartitionMeta partition) {
		this.partition = partition;
	}

	@Override
	public PartitionMeta getPartition() {
		return this.partition;
	}

	/**
	 * True only if every column resolves by name in this view; an empty array gives true.
	 */
	public boolean contains(Column[] cm) {
		for (int i = 0; i < cm.length; i++) {
			if (!this.contains(cm[i])) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int getSizeEstimation() {
		// Example: with no estimation set and three members this returns 3, while an explicit 500
		// returns 500.
		if (sizeEstimation != 0) {
			return sizeEstimation;
		}
		return members.size();
	}

	@Override
	public void setSizeEstimation(int sizeEstimation) {

		this.sizeEstimation = sizeEstimation;
	}

	@Override
	public Collection<PhysicalColumn> getColumns() {
		// Returns the view's wrapped columns, members first and then measures, not the objects
		// passed to addMember.
		this.setupColumns();
		return columnsByName.values();
	}

	@Override
	public boolean contains(Column cm) {
		if (this.getColumn(cm) != null) {
			return true;
		}
		return false;
	}

	@Override
	public PhysicalColumn getColumn(String columnName) {
		this.setupColumns();
		// Lookup is case-insensitive, so amount and AMOUNT find the same column.
		return columnsByName.get(columnName.toUpperCase());
	}

	/** Lazily builds the upper-cased name lookup over members and measures. */
	private void setupColumns() {
		// The map is built only once; columns added afterwards are not visible to lookups.
		if (columnsByName == null) {
			columnsByName = new LinkedHashMap<String, PhysicalColumn>();
			for (Iterator<PhysicalColumn> it = members.iterator(); it.hasNext();) {
				PhysicalColumn c = it.next();
				if (c.getName() == null) {
					throw new RuntimeException("Name could not be null");
				}
				// Each column is wrapped and bound to this view, so callers see the view rather
				// than the base table as its owner.
				ColumnImpl columnImpl = new ColumnImpl(c);
				columnImpl.setTable(this);
				columnsByName.put(c.getName().toUpperCase(),columnImpl);
			}
			for (Iterator<PhysicalColumn> it = measures.iterator(); it.hasNext();) {
				PhysicalColumn c = it.next();
				if (c.getName() == null) {
					throw new RuntimeException("Name could not be null");
				}
				ColumnImpl columnImpl = new ColumnImpl(c);
				columnImpl.setTable(this);
				// A measure whose upper-cased name equals a member's replaces that entry while
				// keeping the member's position in the LinkedHashMap.
				columnsByName.put(c.getName().toUpperCase(),columnImpl);
			}
		}
	}

	@Override
	public PhysicalColumn getColumn(Column c) {
		// Matches by name only, so a same-named column from any table resolves here.
		return this.getColumn(c.getName());
	}

	@Override
	public Collection getIndexes() {
		// Computed once from the parent's indexes; table must be set before the first call.
		if (indexes == null) {
			indexes = new ArrayList<Index>();
			for (Iterator<Index> it = table.getIndexes().iterator(); it
					.hasNext();) {
				Index index = it.next();
				if (this.isIndexValid(index)) {
					indexes.add(index);
				}
			}
		}
		return indexes;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public Table newInstance(String name) {
		return null;
	}

	@Override
	public String getDataTableSpace() {
		return table.getDataTableSpace();
	}

	@Override
	public String getIndexTableSpace() {
		return table.getIndexTableSpace();
	}

	@Override
	public Collection getMaterializedViews() {
		return null;
	}

	@Override
	public Structure getStructuralData() {
		return table.getStructuralData();
	}

	@Override
	public Foreign getForeignWith(Table foreigntable) {
		return table.getForeignWith(foreigntable);
	}

	@Override
	public Schema getParent() {
		return table.getParent();
	}

	@Override
	public String getRemarks() {
		return table.getRemarks();
	}

	@Override
	public String getDescription() {
		return "VIEW:" + table.getDescription();
	}

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	/** An index is valid when every one of its columns exists in this view. */
	private boolean isIndexValid(Index index) {
		// An index with no columns counts as valid.
		for (Column c : index.columns()) {
			if (this.getColumn(c) == null) {
				return false;
			}
		}
		return true;
	}

	public boolean isInsertOnly() {
		return insertOnly;
	}

	public MaterializedView setInsertOnly(boolean insertOnly) {
		this.insertOnly = insertOnly;
		return this;
	}

	@Override
	public Collection getForeigns() {
		return Collections.EMPTY_LIST;
	}

	@Override
	public TableMeta getTableMeta() {
		return table.getTableMeta();
	}

	@Override
	public boolean isView() {
		return true;
	}

	@Override
	public MaterializedView getMaterializedView(MaterializedView view) {
		return null;
	}

	@Override
	public int compareTo(Table o) {
		// Orders by size estimation, ascending: 3 against 5 gives -1, 5 against 3 gives 1, and
		// equal sizes give 0.
		if (this.getSizeEstimation() == o.getSizeEstimation()) {
			return 0;
		} else if (this.getSizeEstimation() >= o.getSizeEstimation()) {
			return 1;
		} else {
			return -1;
		}
	}

	@Override
	public Map<Class<? extends Annotation>, Annotation> getAnnotations() {
		return annotations;
	}

	public void setAnnotations(
			Map<Class<? extends Annotation>, Annotation> annotations) {
		this.annotations = annotations;
	}

	public void addAnnotation(Annotation annotation) {
		if (annotations == null) {
			annotations = new HashMap<Class<? extends Annotation>, Annotation>();
		}
		// Keyed by annotation type, so a second annotation of the same type replaces the first.
		annotations.put(annotation.annotationType(), annotation);
	}

	@Override
	public <T extends Annotation> T getAnnotation(Class<T> annClass) {
		// Returns null when no annotation was ever added or set.
		if (annotations == null) {
			return null;
		}
		return (T) annotations.get(annClass);
	}

	
}
