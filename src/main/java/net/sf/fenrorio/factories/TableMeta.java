package net.sf.fenrorio.factories;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sf.fenrorio.impl.ColumnImpl;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.tables.Foreign;
import net.sf.fenrorio.tables.Index;
import net.sf.fenrorio.tables.Instance;
import net.sf.fenrorio.tables.MaterializedView;
import net.sf.fenrorio.tables.Structure;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tables.partition.PartitionMeta;
import net.sf.fenrorio.tokens.Token;
import net.sf.fenrorio.warehouse.Dimension;
import net.sf.fenrorio.warehouse.External;
import net.sf.fenrorio.warehouse.ExternalColumns;
import net.sf.fenrorio.warehouse.Level;
import net.sf.fenrorio.warehouse.Measure;
import net.sf.fenrorio.warehouse.Measures;
import net.sf.fenrorio.warehouse.TimeDimension;

/**
 * Template of a table interface, filled by the reflection passes of TableFactory from its static
 * fields and annotations, then shared by every table instance of that interface. The static
 * columns are templates: each instance gets its own copies, but foreigns, dimensions and measures
 * keep pointing at the templates, which are bound to the first instance (see setInstance).
 */
public class TableMeta implements Serializable {

	static final long serialVersionUID = 1L;

	private String name;

	private Class tableClass;

	/** Physical columns, in declaration order. */
	private final List<ColumnImpl> columns = new ArrayList<ColumnImpl>();

	/** Calculated columns, kept apart from the physical ones. */
	private final List<Token> calculatedColumns = new ArrayList<Token>();

	private final List<Index> indexes = new ArrayList<Index>();

	private final List<Foreign> foreigns = new ArrayList<Foreign>();

	private final List<MaterializedView> materializedViews = new ArrayList<MaterializedView>();

	private final List<Dimension> dimensions = new ArrayList<Dimension>();

	private final List<External> externals = new ArrayList<External>();

	/** Null when the table declares no measures. */
	private Measures measures;

	private PartitionMeta partition;

	private Structure structuralData;

	private int sizeEstimation;

	private Map<Class<? extends Annotation>, Annotation> annotations;

	/** The first table instance built from this template. */
	private transient Table instance;

	/** The Instance field of the table interface, filled with the first table instance. */
	private transient Instance instancier;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Class getTableClass() {
		return tableClass;
	}

	public void setTableClass(Class tableClass) {
		this.tableClass = tableClass;
	}

	public void addColumn(ColumnImpl column) {
		columns.add(column);
	}

	public void addColumn(Token column) {
		calculatedColumns.add(column);
	}

	/**
	 * Only the physical columns: calculated ones are not given.
	 */
	public Iterator<ColumnImpl> columns() {
		return columns.iterator();
	}

	/**
	 * The first index with this name, or null.
	 */
	public Index getIndex(String indexName) {
		for (Index index : indexes) {
			if (Objects.equals(index.getName(), indexName)) {
				return index;
			}
		}
		return null;
	}

	public void addIndex(Index index) {
		indexes.add(index);
	}

	public Iterable<Index> indexes() {
		return indexes;
	}

	public PartitionMeta getPartition() {
		return partition;
	}

	public void setPartition(PartitionMeta partition) {
		this.partition = partition;
	}

	public void setInstancier(Instance instancier) {
		this.instancier = instancier;
	}

	public Structure getStructuralData() {
		return structuralData;
	}

	public void setStructuralData(Structure structuralData) {
		this.structuralData = structuralData;
	}

	public int getSizeEstimation() {
		return sizeEstimation;
	}

	public void setSizeEstimation(int sizeEstimation) {
		this.sizeEstimation = sizeEstimation;
	}

	public void addAnnotation(Annotation annotation) {
		if (annotations == null) {
			annotations = new HashMap<Class<? extends Annotation>, Annotation>();
		}
		// Keyed by annotation type, so a second annotation of the same type replaces the first.
		annotations.put(annotation.annotationType(), annotation);
	}

	/**
	 * Null when the table interface has no annotation.
	 */
	public Map<Class<? extends Annotation>, Annotation> getAnnotations() {
		return annotations;
	}

	public <T extends Annotation> T getAnnotation(Class<T> annClass) {
		if (annotations == null) {
			return null;
		}
		return annClass.cast(annotations.get(annClass));
	}

	public void addForeign(Foreign foreign) {
		foreigns.add(foreign);
	}

	public Iterable<Foreign> getForeigns() {
		return foreigns;
	}

	public void addMaterializedView(MaterializedView view) {
		materializedViews.add(view);
	}

	public Iterator<MaterializedView> materializedViews() {
		return materializedViews.iterator();
	}

	public void addDimension(Dimension dimension) {
		dimensions.add(dimension);
	}

	/**
	 * Never null: empty when the table declares no dimension.
	 */
	public Collection<Dimension> getDimensions() {
		return dimensions;
	}

	public Iterator<Dimension> dimensions() {
		return dimensions.iterator();
	}

	/**
	 * The first time dimension declared, or null.
	 */
	public TimeDimension getTimeDimension() {
		for (Dimension d : dimensions) {
			if (d.isTimeDimension()) {
				return (TimeDimension) d;
			}
		}
		return null;
	}

	public Measures getMeasures() {
		return measures;
	}

	public void setMeasures(Measures measures) {
		this.measures = measures;
	}

	public void addExternal(ExternalColumns externalColumns) {
		for (External e : externalColumns) {
			externals.add(e);
		}
	}

	public Collection<External> getExternals() {
		return externals;
	}

	/**
	 * Shortcuts are the ids written in query codes: Hierarchy.getId() for a dimension,
	 * Field.getId() (qualified by the parent's id) for a level, a measure or an external.
	 */
	public Dimension getDimensionByShortcut(String shortcut) {
		for (Dimension d : dimensions) {
			if (Objects.equals(d.getId(), shortcut)) {
				return d;
			}
		}
		return null;
	}

	public Level getLevelByShortcut(String shortcut) {
		for (Dimension d : dimensions) {
			for (Level l : d.getFields()) {
				if (Objects.equals(l.getId(), shortcut)) {
					return l;
				}
			}
		}
		return null;
	}

	public Measure getMeasureByShortcut(String shortcut) {
		if (measures == null) {
			return null;
		}
		for (Measure m : measures.getFields()) {
			if (Objects.equals(m.getId(), shortcut)) {
				return m;
			}
		}
		return null;
	}

	public External getExternalByShortcut(String shortcut) {
		for (External e : externals) {
			if (Objects.equals(e.getId(), shortcut)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * The level of the first dimension knowing the column (see Dimension.getLevel), or null.
	 */
	public Level getLevel(Column column) {
		for (Dimension d : dimensions) {
			Level l = d.getLevel(column);
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	/**
	 * Like Dimension.getLevel: the template column itself first, then a column of the same name,
	 * so the columns of a table instance are found too.
	 */
	public Measure getMeasure(Column column) {
		if (measures == null) {
			return null;
		}
		for (Measure m : measures.getFields()) {
			if (m.getColumn() == column) {
				return m;
			}
		}
		for (Measure m : measures.getFields()) {
			if (Objects.equals(m.getColumn().getName(), column.getName())) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Same rule as getMeasure(Column).
	 */
	public External getExternal(Column column) {
		for (External e : externals) {
			if (e.getColumn() == column) {
				return e;
			}
		}
		for (External e : externals) {
			if (Objects.equals(e.getColumn().getName(), column.getName())) {
				return e;
			}
		}
		return null;
	}

	public Table getInstance() {
		return instance;
	}

	/**
	 * Keeps the first table instance. The template columns still without a table are bound to it,
	 * so foreigns declared with them find their local and source tables, and the Instance field of
	 * the table interface is filled with it.
	 */
	@SuppressWarnings("unchecked")
	public void setInstance(Table instance) {
		this.instance = instance;
		for (ColumnImpl c : columns) {
			if (c.getTable() == null) {
				c.setTable(instance);
			}
		}
		if (instancier != null) {
			instancier.setTable(instance);
		}
	}
}
