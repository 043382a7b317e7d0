/*
 * Describes one database column: its name, JDBC type code with a derived Java class, size, decimal
 * digits, nullability, key and auto-increment flags, formatter, annotations and owning table.
 * setType derives the Java class from the type code through a fixed table, while
 * setTypeAndPrecision goes the other way, from a Java class to a type code with default sizes.
 * Constructors either take the type and key or nullability markers directly, or copy descriptive
 * properties from another PhysicalColumn through setupFrom, which newInstance also uses to clone a
 * column for a new parent table. The table-dot-column name is built lazily and then cached.
 */
package net.sf.fenrorio.impl;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.security.RolesAllowed;
import net.sf.fenrorio.constants.Nullable;
import net.sf.fenrorio.constants.PrimaryKey;
import net.sf.fenrorio.factories.JDBCTypeMapper;
import net.sf.fenrorio.factories.TableMeta;
import net.sf.fenrorio.format.DefaultFormat;
import net.sf.fenrorio.format.Formater;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.sql.ETL;
import net.sf.fenrorio.tables.Table;

/**
 * Represents a column
 */
public class ColumnImpl implements Constants, Serializable, PhysicalColumn {

    static final long serialVersionUID = 270277L;

    /**
     * Cache for the table.column name; filled by the first getFullName call that finds a parent or
     * table meta, and not refreshed by setName or setTable, only by setFullName.
     */
    private String fullName;

    /**
     * Owning table; preferred over tableMeta when building the full name, and compared by name in
     * equals. setupFrom does not copy it.
     */
    private Table parent;

    private ETL.Operation mergeType;

    /** Java must generate the next value for this column */
    private boolean javaAutoIncrement = false;

    private RolesAllowed restriction;

    /**
     * Keyed by annotation type, so it holds at most one entry per type; null until set or until
     * the first addAnnotation.
     */
    private Map<Class<? extends Annotation>, Annotation> annotations;

    public ColumnImpl() {
    }

    /**
     * Sets only name and table; type stays 0 with no Java class because setType is not called, and
     * nullability keeps the NOT NULL field default.
     */
    public ColumnImpl(String name, TableImpl table) {
        setTable(table);
        setName(name);
    }

    /**
     * Clones this column for another table: the concrete class needs an accessible no-argument
     * constructor, every property setupFrom copies is taken over, then parent is replaced, while
     * fullName, tableMeta and defaultValue start empty in the copy.
     */
    public ColumnImpl newInstance(TableImpl parent) throws InstantiationException, IllegalAccessException {
        ColumnImpl column = getClass().newInstance();
        column.setupFrom(this);
        column.setTable(parent);
        return column;
    }

    /**
     * Nullability and primary key keep their field defaults, NOT NULL and false.
     */
    public ColumnImpl(int type, TableImpl parent) {
        setType(type);
        setTable(parent);
    }

    public ColumnImpl(int type) {
        setType(type);
        setPrimaryKey(false);
        setNullable(false);
    }

    /**
     * Only the presence of the marker counts: any non-null PrimaryKey makes this a key, and both
     * branches force NOT NULL.
     */
    public ColumnImpl(int type, PrimaryKey primaryKey) {
        setType(type);
        if (primaryKey != null) {
            setPrimaryKey(true);
        } else {
            setPrimaryKey(false);
        }
        setNullable(false);
    }

    /**
     * Copies the source first, then overrides its key flag and forces NOT NULL whatever the source
     * said.
     */
    public ColumnImpl(PrimaryKey primaryKey, PhysicalColumn source) {
        this(source);
        if (primaryKey != null) {
            setPrimaryKey(true);
        } else {
            setPrimaryKey(false);
        }
        setNullable(false);
    }

    /**
     * Copies the source, then sets nullability from the marker alone; the source's key flag is
     * kept.
     */
    public ColumnImpl(Nullable nullable, PhysicalColumn source) {
        this(source);
        if (nullable != null) {
            setNullable(true);
        } else {
            setNullable(false);
        }
    }

    public ColumnImpl(int type, Nullable nullable) {
        setType(type);
        setPrimaryKey(false);
        if (nullable != null) {
            setNullable(true);
        } else {
            setNullable(false);
        }
    }

    /**
     * Size and decimal digits are stored as given, whatever the type.
     */
    public ColumnImpl(int type, int size, int decimalDigit) {
        setType(type);
        setPrimaryKey(false);
        setNullable(false);
        setSize(size);
        setDecimalDigits(decimalDigit);
    }

    public ColumnImpl(int type, int size, int decimalDigit, PrimaryKey primaryKey) {
        setType(type);
        if (primaryKey != null) {
            setPrimaryKey(true);
        } else {
            setPrimaryKey(false);
        }
        setNullable(false);
        setSize(size);
        setDecimalDigits(decimalDigit);
    }

    public ColumnImpl(int type, int size, int decimalDigit, Nullable nullable) {
        setType(type);
        setPrimaryKey(false);
        if (nullable != null) {
            setNullable(true);
        } else {
            setNullable(false);
        }
        setSize(size);
        setDecimalDigits(decimalDigit);
    }

    /**
     * Only logs a warning; no metadata is read and no field changes.
     */
    public void parse(DatabaseMetaData dbmd, int depth) throws SQLException {
        Log.getCurrent().warn("Not implemented");
    }

    /**
     * Returns the bare name, null when unset; being final, subclasses cannot change how columns
     * print.
     */
    public final String toString() {
        return getName();
    }

    /**
     * Builds a one-line summary. For name ID, type name INT, type code 4 (Types.INTEGER), size 10,
     * 0 decimals, NOT NULL and primary key, it reads "Column: ID INT-4 " then JDBCTypeMapper's
     * name for 4, then " 10,0 NotNull PRIMARY KEY".
     */
    public String getDescription() {
        final StringBuffer sb = new StringBuffer();
        sb.append("Column: ");
        sb.append(getName());
        if (getRemarks() != null) {
            sb.append(" ");
            sb.append(getRemarks());
        }
        if (getTypeName() != null) {
            sb.append(" ");
            sb.append(getTypeName());
            sb.append("-");
        } else {
            sb.append(" ");
        }
        sb.append(getType());
        sb.append(" ");
        sb.append(JDBCTypeMapper.getJdbcTypeName(getType()));
        sb.append(" ");
        sb.append(getSize());
        sb.append(",");
        sb.append(getDecimalDigits());
        // Nullable codes other than the three DatabaseMetaData constants append nothing.
        switch (getNullable()) {
            case DatabaseMetaData.columnNoNulls:
                sb.append(" NotNull");
                break;
            case DatabaseMetaData.columnNullable:
                sb.append(" Nullable");
                break;
            case DatabaseMetaData.columnNullableUnknown:
                sb.append(" Unknown");
                break;
        }
        if (isPrimaryKey()) {
            sb.append(" PRIMARY KEY");
        }
        if (isAutoIncrement()) {
            sb.append(" autoincr");
            // The sequence name is printed only for auto-increment columns, even if it is set on
            // others.
            if (getSequenceName() != null) {
                sb.append("(");
                sb.append(getSequenceName());
                sb.append(")");
            }
        }
        if (isJavaAutoIncrement()) {
            sb.append(" JAVAautoincr");
        }

        return sb.toString();
    }

    public void setTable(Table table) {
        parent = table;
    }

    /**
     * The parent table wins over tableMeta: with parent ORDERS and name ID the result is
     * ORDERS.ID. With neither set nothing is cached, so the bare name comes back and a later
     * setTable still takes effect.
     */
    @Override
    public String getFullName() {
        if (fullName == null) {
            if (parent != null) {
                fullName = parent.getName() + "." + getName();
            } else if (tableMeta != null) {
                fullName = tableMeta.getName() + "." + getName();
            }
        }
        if (fullName != null) {
            return fullName;
        } else {
            return getName();
        }

    }

    /**
     * Overrides or clears the cache; passing null lets the next getFullName rebuild it from the
     * current table and name.
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * Shared default: a DefaultFormat with no java.text.Format, so values print through toString
     * and parse returns the text.
     */
    public static final Formater DEFAULT_FORMATER = new DefaultFormat();

    private String name;

    private String remarks;

    private int type;

    private String typeName;

    private int size;

    private int decimalDigits;

    /**
     * Holds a DatabaseMetaData nullability code rather than a boolean so the unknown state can be
     * kept; starts as NOT NULL.
     */
    private int nullable = DatabaseMetaData.columnNoNulls;

    private boolean primaryKey = false;

    private boolean autoIncrement = false;

    private String sequenceName = null;

    private String defaultValue = null;

    /**
     * Fallback for the full name when no parent table is set; equals does not look at it.
     */
    private TableMeta tableMeta;

    /**
     * Field initializers run before any constructor body, so constructors that copy a source
     * replace this default.
     */
    private Formater formater = DEFAULT_FORMATER;

    /**
     * Normally derived by setType; setupFrom sets it after the type, so the source's own Java
     * class wins.
     */
    private Class<?> javaType;

    public ColumnImpl(PhysicalColumn source) {
        setupFrom(source);
    }

    /**
     * Copies descriptive properties only; parent, tableMeta, fullName and defaultValue are left
     * alone. setJavaType must come after setType, which would otherwise replace the source's Java
     * class with the one derived from the code. Nullability passes through isNullable, so a source
     * holding the unknown code becomes plain nullable. The annotation map is assigned, not copied,
     * so a ColumnImpl source and its copy share one map.
     */
    protected void setupFrom(PhysicalColumn source) {
        setFormater(source.getFormater());
        setType(source.getType());
        setAutoIncrement(source.isAutoIncrement());
        setDecimalDigits(source.getDecimalDigits());
        setName(source.getName());
        setNullable(source.isNullable());
        setPrimaryKey(source.isPrimaryKey());
        setRemarks(source.getRemarks());
        setSequenceName(source.getSequenceName());
        setSize(source.getSize());
        setTypeName(source.getTypeName());
        setFormater(source.getFormater());
        setJavaAutoIncrement(source.isJavaAutoIncrement());
        setJavaType(source.getJavaType());
        setRestriction(source.getRestriction());
        setMergeType(source.getMergeType());
        setAnnotations(source.getAnnotations());
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public ColumnImpl setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Maps the stored code to a boolean; the unknown code, or any other value set through
     * setNullable(int), logs a warning and counts as nullable.
     */
    public boolean isNullable() {
        switch (nullable) {
            case DatabaseMetaData.columnNoNulls:
                return false;
            case DatabaseMetaData.columnNullable:
                return true;

            default:
                Log.getCurrent().warn("Nullable unknow");
                return true;
        }
    }

    /**
     * Stores any int as is; isNullable and getDescription recognise only the three
     * DatabaseMetaData codes.
     */
    public void setNullable(int nullable) {
        this.nullable = nullable;
    }

    public void setNullable(boolean nullable) {
        if (nullable) {
            this.nullable = DatabaseMetaData.columnNullable;
        } else {
            this.nullable = DatabaseMetaData.columnNoNulls;
        }
    }

    public int getNullable() {
        return nullable;
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }

    public void setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Also resets the Java class from getDefinedTypes; a code missing from that table, such as
     * Types.NULL, leaves javaType null.
     */
    public void setType(int type) {
        this.type = type;
        setJavaType(getDefinedTypes(type));
    }

    /**
     * Tries the classes in a fixed order and keeps the first exact match, so String becomes
     * VARCHAR, Integer always TINYINT, Double always FLOAT, byte[] BINARY and BigDecimal NUMERIC.
     * Size defaults to 255 for strings, and to 18 with scale 5 for decimals: BigDecimal with
     * precision 10 and no scale gives NUMERIC, size 10, 5 digits. Other types ignore precision and
     * scale and keep their current size.
     */
    public void setTypeAndPrecision(Class<?> clazz, Integer precision, Integer scale) {
        if (compareType(Types.VARCHAR, String.class, clazz, precision != null ? precision : 255)) {
            return;
        }
        if (compareType(Types.LONGVARCHAR, String.class, clazz, precision != null ? precision : 255)) {
            return;
        }
        if (compareType(Types.NUMERIC, BigDecimal.class, clazz, precision != null ? precision : 18,
                scale != null ? scale : 5)) {
            return;
        }
        if (compareType(Types.DECIMAL, BigDecimal.class, clazz, precision != null ? precision : 18,
                scale != null ? scale : 5)) {
            return;
        }
        if (compareType(Types.BIT, Boolean.class, clazz)) {
            return;
        }
        if (compareType(Types.TINYINT, Integer.class, clazz)) {
            return;
        }
        if (compareType(Types.SMALLINT, Integer.class, clazz)) {
            return;
        }
        if (compareType(Types.INTEGER, Integer.class, clazz)) {
            return;
        }
        if (compareType(Types.BIGINT, Long.class, clazz)) {
            return;
        }
        if (compareType(Types.REAL, Float.class, clazz)) {
            return;
        }
        if (compareType(Types.FLOAT, Double.class, clazz)) {
            return;
        }
        if (compareType(Types.DOUBLE, Double.class, clazz)) {
            return;
        }
        if (compareType(Types.BINARY, byte[].class, clazz)) {
            return;
        }
        if (compareType(Types.VARBINARY, byte[].class, clazz)) {
            return;
        }
        if (compareType(Types.LONGVARBINARY, byte[].class, clazz)) {
            return;
        }
        // Date here is java.sql.Date, so a java.util.Date class matches nothing and ends in the
        // exception below.
        if (compareType(Types.DATE, Date.class, clazz)) {
            return;
        }
        if (compareType(Types.TIME, Time.class, clazz)) {
            return;
        }
        if (compareType(Types.TIMESTAMP, Timestamp.class, clazz)) {
            return;
        }
        if (compareType(Types.CLOB, Clob.class, clazz)) {
            return;
        }
        if (compareType(Types.BLOB, Blob.class, clazz)) {
            return;
        }
        if (compareType(Types.ARRAY, Array.class, clazz)) {
            return;
        }

        // Reached for any unlisted class, and for null, which equals none of the classes above.
        throw new RuntimeException(clazz + " unknow ");

    }

    public void setTypeAndPrecision(Class<?> clazz) {
        setTypeAndPrecision(clazz, null, null);
    }

    /**
     * Uses exact class equality, so subclasses and primitives such as int.class do not match.
     */
    private boolean compareType(int type, Class<?> c1, Class<?> c2) {
        if (c1.equals(c2)) {
            setType(type);
            return true;
        }
        return false;
    }

    /**
     * Decimal variant: sets type, size and scale together, and only on a match.
     */
    private boolean compareType(int type, Class<?> c1, Class<?> c2, int size, int decimal) {
        if (c1.equals(c2)) {
            setType(type);
            setSize(size);
            setDecimalDigits(decimal);
            return true;
        }
        return false;
    }

    /**
     * String variant: sets the size but leaves decimal digits as they were.
     */
    private boolean compareType(int type, Class<?> c1, Class<?> c2, int size) {
        if (c1.equals(c2)) {
            setType(type);
            setSize(size);
            return true;
        }
        return false;
    }

    /**
     * Code-to-class table used by setType; it also maps CHAR, NVARCHAR and OTHER to String, which
     * setTypeAndPrecision never produces.
     */
    private Class<?> getDefinedTypes(int type) {
        switch (type) {
            case Types.VARCHAR:
                return String.class;
            case Types.LONGVARCHAR:
                return String.class;
            case Types.DECIMAL:
                return BigDecimal.class;
            case Types.NUMERIC:
                return BigDecimal.class;
            case Types.BIT:
                return Boolean.class;
            case Types.TINYINT:
                return Integer.class;
            case Types.INTEGER:
                return Integer.class;
            case Types.SMALLINT:
                return Integer.class;
            case Types.BIGINT:
                return Long.class;
            case Types.REAL:
                return Float.class;
            case Types.FLOAT:
                return Double.class;
            case Types.DOUBLE:
                return Double.class;
            case Types.LONGVARBINARY:
                return byte[].class;
            case Types.BINARY:
                return byte[].class;
            case Types.VARBINARY:
                return byte[].class;
            case Types.CHAR:
                return String.class;
            case Types.DATE:
                return Date.class;
            case Types.TIME:
                return Time.class;
            case Types.TIMESTAMP:
                return Timestamp.class;
            case Types.CLOB:
                return Clob.class;
            case Types.BLOB:
                return Blob.class;
            case Types.ARRAY:
                return Array.class;
            case Types.NVARCHAR:
                return String.class;
            case Types.OTHER:
                return String.class;
            default:
                return null;
        }
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    @Override
    public String getSequenceName() {
        return sequenceName;
    }

    public void setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    public void setSequenceName(String sequence) {
        this.sequenceName = sequence;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTableMeta(TableMeta tableMeta) {
        this.tableMeta = tableMeta;
    }

    public TableMeta getTableMeta() {
        return tableMeta;
    }

    @Override
    public Table getTable() {
        return parent;
    }

    public Formater getFormater() {
        return formater;
    }

    public void setFormater(Formater formater) {
        this.formater = formater;
    }

    /**
     * Two columns are equal when both their names and their tables' names match, with null names
     * counting as equal through Objects.equals; objects that are not Columns fall back to
     * Object.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof Column) {
            Column c = (Column) obj;
            if (Objects.equals(c.getName(), this.getName())) {
                if (Objects.equals(c.getTable().getName(), this.getTable().getName())) {
                    return true;
                }
            }
            return false;
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public boolean isJavaAutoIncrement() {
        return javaAutoIncrement;
    }

    public void setJavaAutoIncrement(boolean javaAutoIncrement) {
        this.javaAutoIncrement = javaAutoIncrement;
    }

    public Object getJavaAutoIncrementId() {
        throw new RuntimeException("JavaAutoIncrementId Not implemented for base columns");
    }

    public Class<?> getJavaType() {
        return javaType;
    }

    public void setJavaType(Class<?> javaType) {
        this.javaType = javaType;
    }

    @Override
    public RolesAllowed getRestriction() {
        return restriction;
    }

    public void setRestriction(RolesAllowed restriction) {
        this.restriction = restriction;
    }

    @Override
    public ETL.Operation getMergeType() {
        return mergeType;
    }

    public void setMergeType(ETL.Operation mergeType) {
        this.mergeType = mergeType;
    }

    @Override
    public Map<Class<? extends Annotation>, Annotation> getAnnotations() {
        return annotations;
    }

    public void setAnnotations(Map<Class<? extends Annotation>, Annotation> metaComentaries) {
        this.annotations = metaComentaries;
    }

    /**
     * Creates the map on first use; a second annotation of the same type replaces the first.
     */
    public void addAnnotation(Annotation annotation) {
        if (annotations == null) {
            annotations = new HashMap<Class<? extends Annotation>, Annotation>();
        }
        annotations.put(annotation.annotationType(), annotation);
    }

    /**
     * Returns null when no map exists or the type was never added; cast checks the stored value
     * against the requested class.
     */
    public <T extends Annotation> T getAnnotation(Class<T> annClass) {
        if (annotations == null) {
            return null;
        }
        return annClass.cast(annotations.get(annClass));
    }

    /**
     * Returns the same field as getName.
     */
    @Override
    public String name() {
        return name;
    }
}
