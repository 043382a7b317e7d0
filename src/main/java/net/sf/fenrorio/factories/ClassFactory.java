/*
 * Generates Java interface source describing database schemas and tables from JDBC metadata, and
 * edits or writes those .java files on disk. parseDataBase and parseTable read metadata through
 * DatabaseParser into a DatabaseImpl. writeDatabaseClasses walks its schemas and writes one schema
 * interface, plus one table interface per table through writeTable; buildColumns,
 * buildColumnDefinition and buildIndexes supply the column and index constants. The getter add and
 * remove methods locate an existing interface source from a table's runtime class, patch its text
 * and write it back. All members are static and share no state.
 */
package net.sf.fenrorio.factories;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.cn.Sourceable;
import net.sf.fenrorio.columns.BIG_INTEGER;
import net.sf.fenrorio.columns.BIT;
import net.sf.fenrorio.columns.CHARACTER;
import net.sf.fenrorio.columns.DATETIME;
import net.sf.fenrorio.columns.DECIMAL;
import net.sf.fenrorio.columns.IDENTITY;
import net.sf.fenrorio.columns.INTEGER;
import net.sf.fenrorio.columns.NUMBER;
import net.sf.fenrorio.columns.SMALLINT;
import net.sf.fenrorio.columns.TINYINT;
import net.sf.fenrorio.columns.VARCHAR;
import net.sf.fenrorio.etl.MigrateData;
import net.sf.fenrorio.exceptions.DDLException;
import net.sf.fenrorio.impl.ColumnImpl;
import net.sf.fenrorio.impl.Constants;
import net.sf.fenrorio.impl.DatabaseImpl;
import net.sf.fenrorio.impl.SchemaImpl;
import net.sf.fenrorio.impl.TableImpl;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.schemas.Schema;
import net.sf.fenrorio.tables.Index;
import net.sf.fenrorio.tables.Table;

/**
 * Class factory can generate java compatible to FenroRio vontaining metadata, Column and index definitions
 * Migration Data
 *
 */
public class ClassFactory {

	/**
	 * Add column getter methods to the interface source of each table
	 * 
	 * 
	 * @param rootDirectory
	 * @param schema
	 * @throws IOException
	 */
	public static void generateColumnGetterForTables(String rootDirectory,
			Schema schema) throws IOException {
		// Each element of schema.getTables() is cast to Table and passed to the single-table
		// overload, so an element of any other type throws ClassCastException.
		for (Object element : schema.getTables()) {
			Table table = (Table) element;
			generateColumnGetterForTables(rootDirectory, table);
		}
	}

	/**
	 * Add column getter methods to the table interface source
	 * 
	 * @param rootDirectory
	 * 
	 * @param table
	 * @throws IOException
	 */
	public static void generateColumnGetterForTables(String rootDirectory,
			Table table) throws IOException {
		// The buffer opens with a newline so the inserted getters start on a fresh line after
		// whatever text precedes the file's final closing brace.
		StringBuilder sb = new StringBuilder("\n");

		for (Object element : table.getColumns()) {
			Column c = (Column) element;
			// Each column yields an abstract getter such as "public PhysicalColumn getNAME();",
			// using the column name exactly as stored with no upper-casing.
			sb.append("public " + getShortName(PhysicalColumn.class)
					+ " get");
			sb.append(c.getName());
			sb.append("();\n");
		}

		// The file to edit is the source of the first interface of the table's runtime class that
		// extends Table. It is read from rootDirectory under that interface's package path.
		Class<?> clazz = getTableInterface(table.getClass());
		StringBuilder file = readClass(rootDirectory, clazz);
		// The declarations go just before the last '}' of the text, inside the outermost type
		// body. Nothing checks for getters already present, so each call inserts another copy.
		addClassData(file, sb.toString());

		writeClass(rootDirectory, clazz, file.toString());
	}

	/**
	 * Remove column getter methods
	 * 
	 * @param rootDirectory
	 * @param table
	 * @throws IOException
	 */
	public static void removeColumnGetterForTables(String rootDirectory,
			Table table) throws IOException {
		// This uses the same interface lookup as the add path, so both methods edit the same
		// source file.
		Class<?> clazz = getTableInterface(table.getClass());
		StringBuilder file = readClass(rootDirectory, clazz);

		for (Object element : table.getColumns()) {
			StringBuilder sb = new StringBuilder("");
			Column c = (Column) element;
			sb.append("public " + getShortName(PhysicalColumn.class)
					+ " get");
			sb.append(c.getName());
			sb.append("();");
			// The search text has no leading or trailing newline, so each removal leaves an empty
			// line behind. Only the first exact occurrence per column is deleted, and a getter
			// with different spacing or name case is not matched.
			String toRemove = sb.toString();
			int pos = file.indexOf(toRemove);
			if (pos >= 0) {
				file.delete(pos, pos + toRemove.length());
			}

		}
		// The file is rewritten even when no getter was found.
		writeClass(rootDirectory, clazz, file.toString());

	}

	/**
	 * getInterfaces lists only interfaces declared directly by this class, not those of its
	 * superclasses. The first one assignable to Table wins, and a RuntimeException is thrown when
	 * none exists.
	 */
	private static Class<?> getTableInterface(Class<?> clazz) {
		Class<?>[] classes = clazz.getInterfaces();
		for (Class<?> classe : classes) {
			if (Table.class.isAssignableFrom(classe)) {
				return classe;
			}
		}
		throw new RuntimeException("Not TABLE class found in " + clazz);
	}

	/**
	 * This is the Schema counterpart of getTableInterface; the migration generator uses it to
	 * import the schema interfaces.
	 */
	private static Class<?> getShemaInterface(Class<?> clazz) {
		Class<?>[] classes = clazz.getInterfaces();
		for (Class<?> classe : classes) {
			if (Schema.class.isAssignableFrom(classe)) {
				return classe;
			}
		}
		throw new RuntimeException("Not SCHEMA class found in " + clazz);
	}

	private static void addClassData(StringBuilder sourceData,
			String contentsToAdd) {
		// If the text contains no '}', lastIndexOf returns -1 and insert throws
		// StringIndexOutOfBoundsException.
		int pos = sourceData.lastIndexOf("}");
		sourceData.insert(pos, contentsToAdd);
	}

	private static StringBuilder readClass(String rootDirectory, Class<?> clazz)
			throws IOException {
		// A class name maps to a source path, e.g. a.b.C becomes a/b/C.java under rootDirectory; a
		// nested class name keeps its '$'.
		String classPath = clazz.getName().replace('.', '/') + ".java";
		File file = new File(rootDirectory, classPath);
		return readFile(file);
	}

	private static void writeClass(String rootDirectory, Class<?> clazz,
			String contents) throws IOException {
		String classPath = clazz.getName().replace('.', '/') + ".java";
		File file = new File(rootDirectory, classPath);
		writeFile(file, contents);
	}

	private static void writeFile(File file, String contents)
			throws IOException {
		Log.getCurrent().info("Write file " + file.getAbsolutePath());
		PrintWriter out = null;
		try {
			// FileWriter truncates any existing file and encodes with the platform default
			// charset.
			out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			out.write(contents);
		} finally {
			try {
				// Close runs in finally and any exception from it is swallowed, including the one
				// raised when the writer was never created.
				out.close();
			} catch (Exception e) {
			}
		}

	}

	private static StringBuilder readFile(File file) throws IOException {
		Log.getCurrent().info("Read file " + file.getAbsolutePath());
		StringBuilder contents = new StringBuilder();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file));
			String line = null;
			while ((line = in.readLine()) != null) {
				// readLine strips line terminators and each line is re-ended with "\n". CRLF files
				// therefore come back with LF endings, and a last line without a newline gains
				// one.
				contents.append(line).append("\n");
			}
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return contents;
	}

	public static DatabaseImpl parseDataBase(SQLSource datasource, int depth,
			String[] baseName, String[] tableType, String[] tableName)
			throws SQLException {
		Connection c = null;
		try {
			Log.getCurrent().info("Opening connection...");
			// A read-only connection is taken for the parse and closed in finally with close
			// errors ignored, so it is already closed when the caller gets the result.
			c = datasource.getReadOnlyConnection();
			return parseDataBase(c, depth, baseName, tableType, tableName);
		} finally {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

	public static DatabaseImpl parseDataBase(Connection connection, int depth,
			String[] baseName, String[] tableType, String[] tableName)
			throws SQLException {
		Log.getCurrent().info("Parse db...");
		// Depth and the three filter arrays are passed to DatabaseParser unchanged.
		DatabaseImpl d = DatabaseParser.getDatabase(connection, depth,
				baseName, tableType, tableName);
		return d;
	}

	public static DatabaseImpl parseTable(SQLSource datasource,
			String baseName, String... tableName) throws SQLException {
		// The parse is limited to the one named schema and the table type constant, at column
		// depth; the varargs may name several tables.
		return parseDataBase(datasource, Constants.DEPTH_COLUMNS,
				new String[] { baseName }, new String[] { Constants.TYPE_TABLE },
				tableName != null ? tableName : null);
	}

	public static Collection<Table> listTable(SQLSource datasource,
			String baseName, String... tableName) throws SQLException {
		// Every table of every parsed schema is flattened into one list, in iteration order.
		ArrayList<Table> tables = new ArrayList<Table>();
		DatabaseImpl d = parseTable(datasource, baseName, tableName);
		for (Schema bases : d.getBases()) {
			for (Table table : bases.getTables()) {
				tables.add(table);
			}
		}
		return tables;
	}

	public static DatabaseImpl parseTable(Connection connection,
			String baseName, String... tableName) throws SQLException {
		return parseDataBase(connection, Constants.DEPTH_COLUMNS,
				new String[] { baseName }, new String[] { Constants.TYPE_TABLE },
				tableName != null ? tableName : null);
	}

	public static void writeDatabaseClasses(String destDir, String rootPackage,
			DatabaseImpl d) {
		// By default column names are kept exactly as the database reports them.
		writeDatabaseClasses(destDir, rootPackage, d, false);
	}

	private static String buildPackageDefinition(String packageName) {
		return "package " + packageName + ";\n\n";
	}

	private static String buildImportDefinition(Set<Class<?>> classes) {
		StringBuilder sb = new StringBuilder();
		for (Class<?> clazz : classes) {
			sb.append(buildImportDefinition(clazz));
		}
		return sb.toString();
	}

	private static String buildImportDefinition(Class<?> clazz) {
		return "import " + clazz.getName() + ";\n";
	}

	private static String buildImportDefinition(String clazz) {
		return "import " + clazz + ";\n";
	}

	/**
	 * Returns the fixed javadoc header placed before every generated type.
	 */
	private static String buildClassDescription() {
		return "/** \n * @author Alex Martin\n *\n * autogenerated\n */\n";
	}

	public static void updateDatabaseClasses(String destDir,
			Class<? extends Schema> existingShemaClazz, DatabaseImpl d,
			boolean columnsNameToUpperCase) {
		// SchemaFactory instantiates the existing schema from its interface class, and the parsed
		// schema with the same name is then looked up in d.
		Schema existingShema = SchemaFactory.getSchema(existingShemaClazz);
		Schema exploredSchema = d.getSchema(existingShema.getName());

		for (Object element : exploredSchema.getTables()) {
			Table exploredTable = (Table) element;
			// Each explored table is paired by name with an existing table. Tables present only in
			// the existing schema are never visited.
			Table existingTable = existingShema.getTable(exploredTable
					.getName());
			updateTableClasses(destDir, existingTable, exploredTable,
					columnsNameToUpperCase);
		}
	}

	/**
	 * No file is produced. The outcome is a single log message listing the columns to update, add
	 * and remove, with definitions built for the first two.
	 */
	private static void updateTableClasses(String destDir,
			Table existingTable, Table exploredTable,
			boolean columnsNameToUpperCase) {

		// Explored columns are keyed by their name, upper-cased when the flag is set.
		// LinkedHashMap keeps database order, so additions are listed in column order.
		Map<String, PhysicalColumn> map = new LinkedHashMap<String, PhysicalColumn>();

		for (PhysicalColumn c : exploredTable.getColumns()) {
			String columnName = c.getName();
			if (columnsNameToUpperCase) {
				columnName = columnName.toUpperCase();
			}
			map.put(columnName, c);
		}

		Collection<PhysicalColumn> columnsToRemove = new ArrayList<PhysicalColumn>();
		Collection<PhysicalColumn> columnsToUpdate = new ArrayList<PhysicalColumn>();

		System.out.println(existingTable.getColumns());
		// Example: existing {ID, NAME} and explored {ID, CODE}. NAME goes to the remove list, ID
		// is compared, and CODE stays in the map to become an addition.
		for (PhysicalColumn c : existingTable.getColumns()) {
			String columnName = c.getName();
			if (columnsNameToUpperCase) {
				columnName = columnName.toUpperCase();
			}
			if (!map.containsKey(columnName)) {
				columnsToRemove.add(c);
				continue;
			}
			PhysicalColumn cc = map.get(columnName);
			// The explored column is recorded rather than the existing one, so the logged
			// definition shows the current database shape.
			if (!hasSameDefinition(c, cc)) {
				columnsToUpdate.add(cc);
			}
			// Removing every matched name leaves exactly the columns that are new in the database.
			map.remove(columnName);
		}

		// values() is a live view, but the map is not modified after this point.
		Collection<PhysicalColumn> columnsToAdd = map.values();

		StringBuilder sb = new StringBuilder("\n");
		sb.append("---> Mise à jour " + columnsToUpdate + "\n");
		Set<Class<?>> definitions = new HashSet<Class<?>>();
		sb.append(buildColumns(columnsToUpdate, columnsNameToUpperCase,
				definitions));

		sb.append("---> Ajouter " + columnsToAdd + "\n");
		sb.append(buildColumns(columnsToAdd, columnsNameToUpperCase,
				definitions));

		sb.append("---> Supprimer " + columnsToRemove + "\n");

		Log.getCurrent().info(sb.toString());

	}

	private static boolean hasSameDefinition(PhysicalColumn c1,
			PhysicalColumn c2) {
		// Two columns count as equal when their generated constructor text matches. Remarks, type
		// name and the size of integer types are not part of that text, so differences there are
		// ignored.
		Set<Class<?>> set = new HashSet<Class<?>>();
		String d1 = buildColumnDefinition(c1, set);
		String d2 = buildColumnDefinition(c2, set);
		return d1.equals(d2);
	}

	public static void writeDatabaseClasses(String destDir,
			String rootPackage, DatabaseImpl d,
			boolean columnsNameToUpperCase) {
		// Each base must be a SchemaImpl and each of its tables a TableImpl; the casts throw
		// otherwise.
		for (Object element : d.getBases()) {
			SchemaImpl b = (SchemaImpl) element;
			Log.getCurrent().info("Build " + b.getName());
			// The schema package is rootPackage plus the schema name, e.g. "gen" and "sales" give
			// "gen.sales". Tables go in its ".tables" subpackage, which the wildcard import makes
			// visible.
			String schemaPackage = rootPackage + "." + b.getName();
			StringBuilder sb = new StringBuilder();
			sb.append(buildPackageDefinition(schemaPackage));
			sb.append(buildImportDefinition(Schema.class));
			sb.append(buildImportDefinition(schemaPackage + ".tables.*"));
			sb.append(buildClassDescription());
			sb.append("public interface ");
			// The interface is named with the upper-cased schema name, and the file name written
			// below matches it.
			sb.append(b.getName().toUpperCase());
			sb.append(" extends "
					+ getShortName(Schema.class)
					+ " {\n");
			Log.getCurrent().warn("Database contains no tables");
			for (Object element2 : b.getTables()) {
				TableImpl table = (TableImpl) element2;
				String tableName = table.getName();
				// One getter per table returns that table's interface, which writeTable writes
				// before the schema file itself.
				sb.append("public " + tableName + " get" + tableName
						+ "();\n");
				writeTable(destDir, schemaPackage, table, columnsNameToUpperCase);
			}
			sb.append("}");
			String fileDir = schemaPackage.replace('.', '/');
			fileDir = destDir + "/" + fileDir + "/";
			File dir = new File(fileDir);
			// Both the directory and the file path are capped at 150 characters of absolute path.
			// Exceeding the cap throws, and the remaining schemas are not processed.
			if (dir.getAbsolutePath().length() > 150) {
				throw new RuntimeException("Directory name too big");
			}
			dir.mkdirs();
			File file = new File(dir, b.getName().toUpperCase() + ".java");
			try {
				Log.getCurrent().info("Writing " + file.getAbsolutePath());
				if (file.getAbsolutePath().length() > 150) {
					throw new RuntimeException("Directory name too big");
				}
				// A write IOException is logged and the loop moves on to the next schema. This
				// file uses the platform charset, whereas table files are written in UTF-8.
				PrintWriter out = new PrintWriter(new BufferedWriter(
						new FileWriter(file)));

				out.print(sb.toString());
				out.close();
			} catch (IOException e) {
				Log.getCurrent().error("Unable to write class", e);
			}
		}
	}

	public static void writeTable(String destDir, String rootPackage,
			Table t, boolean columnsNameToUpperCase) {
		// buildColumns adds only the column classes it actually uses, so the imports match the
		// body. Table and PhysicalColumn are always imported, and Index whenever the index list is
		// non-empty.
		Set<Class<?>> usedClasses = new HashSet<Class<?>>();
		String columnsDefinitions = buildColumns(t.getColumns(),
				columnsNameToUpperCase, usedClasses);
		String indexesDefinitions = buildIndexes(t.getIndexes(),
				columnsNameToUpperCase);
		usedClasses.add(Table.class);
		usedClasses.add(PhysicalColumn.class);
		if (t.getIndexes().size() > 0) {
			usedClasses.add(Index.class);
		}

		// Tables land in the ".tables" subpackage of the package passed in, matching the schema
		// interface's wildcard import.
		rootPackage += ".tables";
		StringBuilder sb = new StringBuilder();
		sb.append(buildPackageDefinition(rootPackage));
		sb.append(buildImportDefinition(usedClasses));
		sb.append(buildClassDescription());
		sb.append("public interface ");
		sb.append(t.getName());
		sb.append(" extends " + getShortName(Table.class) + " {\n");
		sb.append(columnsDefinitions);
		sb.append("\n" + indexesDefinitions + "\n");
		sb.append("}");

		String fileDir = rootPackage.replace('.', '/');
		fileDir = destDir + "/" + fileDir + "/";
		File dir = new File(fileDir);
		if (dir.getAbsolutePath().length() > 150) {
			throw new RuntimeException("Directory name too big");
		}
		dir.mkdirs();
		File file = new File(dir, t.getName() + ".java");
		try {
			if (file.getAbsolutePath().length() > 150) {
				throw new RuntimeException("Directory name too big");
			}

			Log.getCurrent().info("Writing " + file.getAbsolutePath());
			// This constructor creates or truncates the file and encodes it in UTF-8. A bad
			// charset name would raise UnsupportedEncodingException, which the IOException handler
			// catches.
			PrintWriter out = new PrintWriter(file, "UTF8");

			out.print(sb.toString());
			out.close();
		} catch (IOException e) {
			Log.getCurrent().error("Unable to write class", e);
		}
	}

	private static String buildIndexes(Collection<Index> indexes,
			boolean columnsNameToUpperCase) {
		StringBuilder sb = new StringBuilder();
		// Each non-clustered index becomes a static constant whose constructor arguments are its
		// column references, followed by its type text if it has one.
		for (Index ix : indexes) {
			// clustered indexes are not generated
			if (ix.getTypeValue() == DatabaseMetaData.tableIndexClustered) {
				continue;
			}

			sb.append("public static ");
			sb.append(getShortName(Index.class));
			sb.append(" ");
			// The index constant is always upper-cased; column references follow the column naming.
			sb.append(ix.getName().toUpperCase());
			sb.append(" = new ");
			sb.append(getShortName(Index.class));
			sb.append("(");

			boolean first = true;
			for (Column c : ix.columns()) {
				if (first) {
					first = false;
				} else {
					sb.append(",");
				}
				// Column references reuse the constant names from buildColumns, so both must be
				// built with the same flag. Example: index ix_a on a,b with the flag set and type
				// X gives "public static Index IX_A = new Index(A,B,X);".
				sb.append(columnsNameToUpperCase ? c.getName().toUpperCase()
						: c.getName());
			}

			// The comma is written only when a column preceded it, so an index with no columns
			// gets just its type.
			if (ix.getType() != null && ix.getType().length() > 0) {
				if (!first) {
					sb.append(",");
				}
				sb.append(ix.getType());
			}

			// Uniqueness and the numeric type value are kept only in a trailing comment.
			sb.append("); //");
			sb.append(" Unique:" + ix.isUnique());
			sb.append(" Type:" + ix.getTypeValue());
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Builds two passes over the same columns: static constants, then a blank line, then abstract
	 * getters. Both passes apply the same case rule.
	 */
	private static String buildColumns(Collection<PhysicalColumn> columns,
			boolean columnsNameToUpperCase, Set<Class<?>> usedClasses) {
		StringBuilder sb = new StringBuilder();
		for (PhysicalColumn c : columns) {
			sb.append("    public static ");
			sb.append(getShortName(PhysicalColumn.class));
			sb.append(" ");
			if (columnsNameToUpperCase) {
				sb.append(c.getName().toUpperCase());
			} else {
				sb.append(c.getName());
			}
			sb.append(" = new ");
			sb.append(buildColumnDefinition(c, usedClasses));

			// The trailing comment records raw metadata; a null default or remarks prints as
			// "null".
			sb.append(" // Type: ");
			sb.append(c.getTypeName());
			sb.append(" Size: ");
			sb.append(c.getSize());
			sb.append(" DecimalDigits: ");
			sb.append(c.getDecimalDigits());
			sb.append(" Default Value: ");
			sb.append(c.getDefaultValue());
			sb.append(" Remarks: ");
			sb.append(c.getRemarks());

			sb.append("\n");
		}
		sb.append("\n");
		for (PhysicalColumn c : columns) {
			sb.append("    public " + getShortName(PhysicalColumn.class)
					+ " get");
			if (columnsNameToUpperCase) {
				sb.append(c.getName().toUpperCase());
			} else {
				sb.append(c.getName());
			}
			sb.append("();\n");
		}
		return sb.toString();
	}

	/**
	 * Builds "TYPE(args[,flag])[.setDefaultValue("v")];" from the JDBC type code and adds the
	 * column class to usedClasses. The flag first records whether any argument was written, so the
	 * nullability flag gets a comma only after size arguments.
	 */
	private static String buildColumnDefinition(PhysicalColumn c,
			Set<Class<?>> usedClasses) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;

		// Example: a nullable VARCHAR of size 40 with no default gives "VARCHAR(40,NULLABLE);",
		// and a NUMERIC 10,2 primary key gives "NUMBER(10,2,PRIMARY_KEY);".
		switch (c.getType()) {
		case Types.BIT:
			usedClasses.add(BIT.class);
			sb.append(getShortName(BIT.class));
			sb.append("(");
			first = true;
			break;

		case Types.TINYINT:
			usedClasses.add(TINYINT.class);
			sb.append(getShortName(TINYINT.class));
			sb.append("(");
			break;

		case Types.SMALLINT:
			usedClasses.add(SMALLINT.class);
			sb.append(getShortName(SMALLINT.class));
			sb.append("(");
			break;

		case Types.INTEGER:
			// Only INTEGER consults auto-increment, choosing IDENTITY when it is set; the other
			// integer types ignore it.
			if (c.isAutoIncrement()) {
				usedClasses.add(IDENTITY.class);
				sb.append(getShortName(IDENTITY.class));
				sb.append("(");
			} else {
				usedClasses.add(INTEGER.class);
				sb.append(getShortName(INTEGER.class));
				sb.append("(");
			}
			break;

		case Types.BIGINT:
			usedClasses.add(BIG_INTEGER.class);
			sb.append(getShortName(BIG_INTEGER.class));
			sb.append("(");
			break;

		case Types.NUMERIC:
			usedClasses.add(NUMBER.class);
			sb.append(getShortName(NUMBER.class));
			sb.append("(");

			sb.append(c.getSize());
			sb.append(",");
			sb.append(c.getDecimalDigits());

			first = false;
			break;

		case Types.DECIMAL:
			usedClasses.add(DECIMAL.class);
			sb.append(getShortName(DECIMAL.class));
			sb.append("(");

			sb.append(c.getSize());
			sb.append(",");
			sb.append(c.getDecimalDigits());

			first = false;
			break;

		case Types.CHAR:
			usedClasses.add(CHARACTER.class);
			sb.append(getShortName(CHARACTER.class));
			sb.append("(");

			sb.append(c.getSize());

			first = false;
			break;

		case Types.VARCHAR:
			usedClasses.add(VARCHAR.class);
			sb.append(getShortName(VARCHAR.class));
			sb.append("(");

			sb.append(c.getSize());

			first = false;
			break;

		case Types.TIMESTAMP:
			usedClasses.add(DATETIME.class);
			sb.append(getShortName(DATETIME.class));
			sb.append("(");

			break;

		// Any other type code falls back to ColumnImpl with the raw java.sql.Types code, the size
		// and the decimal digits, e.g. "ColumnImpl(91,10,0)" for a DATE column.
		default:
			usedClasses.add(ColumnImpl.class);
			sb.append(getShortName(ColumnImpl.class));
			sb.append("(");

			sb.append(c.getType());
			sb.append(",");
			sb.append(c.getSize());
			sb.append(",");
			sb.append(c.getDecimalDigits());

			first = false;
			break;
		}

		// A primary key takes precedence over nullability, so at most one flag is written.
		if (c.isPrimaryKey()) {
			if (first) {
				first = false;
			} else {
				sb.append(",");
			}

			sb.append("PRIMARY_KEY");
		} else if (c.isNullable()) {
			if (first) {
				first = false;
			} else {
				sb.append(",");
			}

			sb.append("NULLABLE");
		}

		sb.append(")");

		// The default value text is put between quotes exactly as reported.
		if (c.getDefaultValue() != null) {
			sb.append(".setDefaultValue(\"" + c.getDefaultValue() + "\")");
		}

		sb.append(";");
		return sb.toString();
	}

	public static void generateMigrationCodeForTable(Schema sourceSchema,
			Table source, Schema destSchema, Table dest, String destDir,
			String rootPackage) {
		// The generated class is named Import plus the destination table name, and the file
		// written below uses the same name.
		String className = "Import" + dest.getName();

		StringBuilder sb = new StringBuilder();
		sb.append(buildPackageDefinition(rootPackage));
		sb.append(buildImportDefinition(SQLException.class));
		// Imports come from the runtime classes' interfaces, while the generated body names types
		// through getName(). The output compiles only when those names equal the interfaces'
		// simple names.
		sb.append(buildImportDefinition(getShemaInterface(sourceSchema
				.getClass())));
		sb.append(buildImportDefinition(getShemaInterface(destSchema.getClass())));
		sb.append(buildImportDefinition(getTableInterface(source.getClass())));
		sb.append(buildImportDefinition(getTableInterface(dest.getClass())));
		sb.append(buildImportDefinition(SchemaFactory.class));
		sb.append(buildImportDefinition(MigrateData.class));
		sb.append(buildClassDescription());

		sb.append("public class " + className + " extends "
				+ getShortName(MigrateData.class) + " {\n");

		sb.append("private final static " + sourceSchema.getName()
				+ " sourceSchema = (" + sourceSchema.getName()
				+ ") SchemaFactory.getSchema(" + sourceSchema.getName()
				+ ".class);\n");
		sb.append("private final static " + destSchema.getName()
				+ " destSchema = (" + destSchema.getName()
				+ ") SchemaFactory.getSchema(" + destSchema.getName()
				+ ".class);\n");

		sb.append("\t \n");
		sb.append("\tpublic " + className + "() throws SQLException {\n");

		// The generated constructor passes destSchema and the identifier "MIG_" plus the
		// destination table name to MigrateData.
		sb.append("\t\tsuper(destSchema, \"MIG_" + dest.getName()
				+ "\",\"Migration\", \"Importation des " + dest.getName()
				+ "\");\n");
		sb.append("\n");
		// The generated locals old and nez hold the source and destination tables that every
		// addMapping line refers to.
		sb.append("\n " + source.getName() + " old = sourceSchema.get"
				+ source.getName() + "(); ");
		sb.append("\n " + dest.getName() + " nez = destSchema.get"
				+ dest.getName() + "();\n ");

		// Source columns are keyed by upper-cased name so matching ignores case. Two source
		// columns differing only in case collapse to the later one.
		Map<String, PhysicalColumn> sourceMap = new HashMap<String, PhysicalColumn>();

		for (PhysicalColumn c : source.getColumns()) {
			sourceMap.put(c.getName().toUpperCase(), c);
		}

		// Example: source {Id, Label} and dest {ID, CODE} give mappings ID from old.getId(), CODE
		// from NULL, and then old.getLabel() to NULL. Removing matched names leaves only unmatched
		// source columns for the next loop.
		for (Object element : dest.getColumns()) {
			Column destColumn = (Column) element;
			Column sourceColumn = sourceMap.get(destColumn.getName()
					.toUpperCase());
			sourceMap.remove(destColumn.getName().toUpperCase());

			String sourceName = sourceColumn != null ? "old.get"
					+ sourceColumn.getName() + "()" : "NULL";

			sb.append("\t\t" + "addMapping(" + sourceName + ","
					+ "nez.get" + destColumn.getName() + "());\n");
		}

		// source columns without destination are mapped to NULL
		for (PhysicalColumn sourceColumn : sourceMap.values()) {
			String sourceName = sourceColumn.getName();

			sb.append("\t\t" + "addMapping(old.get" + sourceName + "(),"
					+ "NULL);\n");
		}

		sb.append("\t}\n");
		sb.append("}\n");

		String fileDir = rootPackage.replace('.', '/');
		fileDir = destDir + "/" + fileDir + "/";
		File dir = new File(fileDir);
		dir.mkdirs();
		File file = new File(dir, "Import" + dest.getName() + ".java");
		try {

			Log.getCurrent().info("Writing " + file.getAbsolutePath());
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(
					file)));

			out.print(sb.toString());
			out.close();
		} catch (IOException e) {
			Log.getCurrent().error("Unable to write class", e);
		}

	}

	/**
	 * Returns the text after the last '.', e.g. net.sf.fenrorio.tables.Table gives Table. A nested
	 * class keeps its '$'.
	 */
	private static String getShortName(Class<?> clazz) {
		// For a class in the default package lastIndexOf returns -1, so the full name is returned.
		String name = clazz.getName();
		return name.substring(1 + name.lastIndexOf("."));
	}

	/**
	 * Search table on database
	 * 
	 * @param datasource
	 * @param tableName
	 * @return
	 * @throws DDLException
	 */
	public static boolean isTableExists(SQLSource datasource, String tableName)
			throws DDLException {
		// The lookup uses the source's default catalog and schema. Any SQLException is wrapped in
		// DDLException, and the connection is closed in finally with close errors ignored.
		Connection c = null;
		try {
			c = datasource.getReadOnlyConnection();
			return DatabaseParser.isTableExist(tableName,
					datasource.getDefaultCatalog(),
					datasource.getDefaultSchema(), c);
		} catch (SQLException e) {
			throw new DDLException(e);
		} finally {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Search table on database
	 * 
	 * @param c
	 * @param tableName
	 * @return
	 * @throws DDLException
	 */
	public static boolean isTableExists(Connection c, String tableName)
			throws DDLException {
		try {
			// The connection must implement Sourceable to supply its SQLSource. Otherwise the cast
			// throws ClassCastException, which is not wrapped in DDLException.
			SQLSource datasource = ((Sourceable) c).getSource();
			return DatabaseParser.isTableExist(tableName,
					datasource.getDefaultCatalog(),
					datasource.getDefaultSchema(), c);
		} catch (SQLException e) {
			throw new DDLException(e);
		}
	}

}
