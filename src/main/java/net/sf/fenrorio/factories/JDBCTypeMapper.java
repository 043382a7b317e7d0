package net.sf.fenrorio.factories;

import java.lang.invoke.MethodType;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.JDBCType;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Conversions between java.sql.Types codes, their names and Java classes.
 */
public class JDBCTypeMapper {

	/**
	 * Java classes to JDBC types, after the JDBC specification's table of Java object types, so
	 * that ColumnImpl.setType gives back the same class for the usual ones.
	 */
	private static final Map<Class<?>, Integer> TYPES_BY_CLASS = new HashMap<Class<?>, Integer>();

	static {
		TYPES_BY_CLASS.put(String.class, Types.VARCHAR);
		TYPES_BY_CLASS.put(Character.class, Types.CHAR);
		TYPES_BY_CLASS.put(BigDecimal.class, Types.NUMERIC);
		TYPES_BY_CLASS.put(Boolean.class, Types.BIT);
		TYPES_BY_CLASS.put(Byte.class, Types.TINYINT);
		TYPES_BY_CLASS.put(Short.class, Types.SMALLINT);
		TYPES_BY_CLASS.put(Integer.class, Types.INTEGER);
		TYPES_BY_CLASS.put(Long.class, Types.BIGINT);
		TYPES_BY_CLASS.put(Float.class, Types.REAL);
		TYPES_BY_CLASS.put(Double.class, Types.DOUBLE);
		TYPES_BY_CLASS.put(byte[].class, Types.VARBINARY);
		TYPES_BY_CLASS.put(java.sql.Date.class, Types.DATE);
		TYPES_BY_CLASS.put(Time.class, Types.TIME);
		TYPES_BY_CLASS.put(Timestamp.class, Types.TIMESTAMP);
		TYPES_BY_CLASS.put(java.util.Date.class, Types.TIMESTAMP);
		TYPES_BY_CLASS.put(Calendar.class, Types.TIMESTAMP);
		TYPES_BY_CLASS.put(LocalDate.class, Types.DATE);
		TYPES_BY_CLASS.put(LocalTime.class, Types.TIME);
		TYPES_BY_CLASS.put(LocalDateTime.class, Types.TIMESTAMP);
		TYPES_BY_CLASS.put(Clob.class, Types.CLOB);
		TYPES_BY_CLASS.put(Blob.class, Types.BLOB);
		TYPES_BY_CLASS.put(Array.class, Types.ARRAY);
	}

	/**
	 * The name of a java.sql.Types code, e.g. 12 gives "VARCHAR". A vendor code unknown to
	 * java.sql.JDBCType (Oracle's -101 for instance) gives "UNKNOWN(-101)".
	 */
	public static String getJdbcTypeName(int type) {
		try {
			return JDBCType.valueOf(type).getName();
		} catch (IllegalArgumentException e) {
			return "UNKNOWN(" + type + ")";
		}
	}

	/**
	 * The java.sql.Types code for a Java class; primitives count as their wrapper. Any other class
	 * (entities, enums, collections...) gives JAVA_OBJECT.
	 */
	public static int getJdbcType(Class<?> clazz) {
		if (clazz.isPrimitive()) {
			clazz = MethodType.methodType(clazz).wrap().returnType();
		}
		Integer type = TYPES_BY_CLASS.get(clazz);
		if (type == null) {
			return Types.JAVA_OBJECT;
		}
		return type;
	}
}
