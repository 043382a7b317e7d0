/*
 * Generates the Java source of one interface that extends Cube, driven by the getters of a
 * MetaClass that carry PhysicalColumn annotations. convert is the entry point. It clears five
 * instance buffers and fills them in a fixed order: definitions, indexes, foreign keys, dimensions
 * and measures, then aggregations. It joins them after the format's extra importer text and wraps
 * the result in a single ClassFileModel. Every builder adds the classes its generated code refers
 * to into the shared imports set, which the caller owns and which is handed to the class model.
 */
package net.renmetix.elvono.crud.tools.gen;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.renmetix.elvono.crud.tools.EJB3TableToObjectConverter;
import net.renmetix.elvono.crud.tools.EJBFormat;
import net.sf.fenrorio.columns.BIT;
import net.sf.fenrorio.columns.DATETIME;
import net.sf.fenrorio.columns.DAYOFWEEK;
import net.sf.fenrorio.columns.INTEGER;
import net.sf.fenrorio.columns.LINK;
import net.sf.fenrorio.columns.MONEY;
import net.sf.fenrorio.columns.MONTH;
import net.sf.fenrorio.columns.OID;
import net.sf.fenrorio.columns.TINYINT;
import net.sf.fenrorio.columns.VARCHAR;
import net.sf.fenrorio.columns.YEAR;
import net.sf.fenrorio.tables.Cube;
import net.sf.fenrorio.tables.Foreign;
import net.sf.fenrorio.tables.Index;
import net.sf.fenrorio.transformations.CubeDimension;
import net.sf.fenrorio.transformations.CubeLevel;
import net.sf.fenrorio.transformations.TimeCubeDimension;
import net.sf.fenrorio.warehouse.Dimension;
import net.sf.fenrorio.warehouse.Measures;
import net.sf.fenrorio.warehouse.TimeDimension;
import net.sf.elvono.crud.annotations.cube.PhysicalColumn;
import net.sourceforge.renrorex.model.ClassFileModel;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaMethod;
import net.sourceforge.renrorex.model.MetaProperty;
import net.sourceforge.renrorex.model.accessors.ReflectInvoker;

public class CubeInterfaceGenerator {

	/**
	 * Gives the package name of the generated type and the naming rules used by convertJavaBase;
	 * the table name comes from the separate format passed to convert.
	 */
	protected final EJBFormat format;

	/**
	 * Caller-owned set that the builders only ever add to, so entries build up across convert
	 * calls on the same instance.
	 */
	protected final Set<Class<?>> imports;

	public Set<Class<?>> getImports() {
		return imports;
	}

	public CubeInterfaceGenerator(EJBFormat format,
			Set<Class<?>> imports) {

		this.format = format;
		this.imports = imports;
	}

	/**
	 * Output order is extra importer properties, extra importer code, then the five sections; the
	 * result is an array holding exactly one class model.
	 */
	public ClassFileModel[] convert(EJBFormat ejbFormat, MetaClass model) {

		StringBuffer sb = new StringBuffer();

		imports.add(Cube.class);

		sb.append(ejbFormat.getAdditionnalImporterProperties());

		sb.append(ejbFormat.getAdditionnalImporterCode());

		// The buffers are instance fields reused by every call; without clearing them, each call
		// would repeat the sections of earlier models.
		definitionBuf.setLength(0);
		indexBuf.setLength(0);
		foreignBuf.setLength(0);
		dimensionBuf.setLength(0);
		aggregationBuf.setLength(0);
		buildPhysicalColumns(model, definitionBuf);
		buildIndex(model, indexBuf);
		buildForeigns(model, foreignBuf);
		buildDimensions(model, dimensionBuf);
		buildAggregations(model, aggregationBuf);

		sb.append(definitionBuf);
		sb.append(indexBuf);
		sb.append(foreignBuf);
		sb.append(dimensionBuf);
		sb.append(aggregationBuf);

		MetaClass meta = new MetaClass(format.getPackageName(),
				ejbFormat.getTableName());
		// The generated body declares getters without bodies, so the type is marked as not a
		// class.
		meta.setClass(false);
		meta.setInheritsReference(Cube.class);

		ClassFileModel classGen = new ClassFileModel(meta);
		classGen.setClassBody(sb.toString());
		classGen.setImports(getImports());
		classGen.setClassBody(sb.toString());

		List<ClassFileModel> jfiles = new ArrayList<ClassFileModel>();
		jfiles.add(classGen);
		return jfiles.toArray(new ClassFileModel[0]);
	}

	private final StringBuffer definitionBuf = new StringBuffer();

	/**
	 * Emits one bitmap Index constant for each column getter that is not a measure, e.g. a getter
	 * whose property is P yields "public static Index IX_P = new Index(P,"BITMAP");", referring to
	 * the column constant built in buildPhysicalColumns.
	 */
	private void buildIndex(MetaClass model, StringBuffer sb) {
		sb.append("\n");
		sb.append("// ------------------------------------------------------------------\n");
		sb.append("//                      I N D E X E S\n");
		sb.append("// ------------------------------------------------------------------\n");
		imports.add(net.sf.fenrorio.tables.Index.class);
		for (MetaMethod method : model.getMethods(PhysicalColumn.class)) {
			PhysicalColumn column = method.getAnnotation(PhysicalColumn.class);
			// Columns with a measure name are emitted into MEASURES by buildDimensions instead.
			if (column.measureName().length() == 0) {
				sb.append("public static Index IX_"
						+ extractPropertyName(method.getName()) + " = new Index("
						+ extractPropertyName(method.getName())
						+ ",\"BITMAP\");\n");
			}
		}

	}

	private final StringBuffer indexBuf = new StringBuffer();

	/**
	 * For each getter carrying Hibernate's Index annotation, emits a Foreign constant linking the
	 * column named from the getter to the id of the getter's return type; unlike the other
	 * sections it writes no header.
	 */
	private void buildForeigns(MetaClass model, StringBuffer sb) {
		imports.add(Foreign.class);
		for (MetaMethod method : model
				.getMethods(org.hibernate.annotations.Index.class)) {

			// The return type is read by reflection, so the invokable must be a ReflectInvoker or
			// the cast throws.
			Class returnType = ((ReflectInvoker) method.getInvokable())
					.getMethod().getReturnType();

			sb.append("public static Foreign FK_"
					+ convertJavaBase(method.getName()) + " = new Foreign("
					+ convertJavaBase(method.getName()) + ","
					+ returnType.getSimpleName() + ".id);\n");

		}
	}

	private final StringBuffer foreignBuf = new StringBuffer();

	/**
	 * Writes one Dimension constant per cube dimension, taken from methods annotated with the
	 * elvono Cube annotation, then a single chained MEASURES constant for the measure columns.
	 */
	private void buildDimensions(MetaClass model, StringBuffer sb) {
		sb.append("\n");
		sb.append("// ------------------------------------------------------------------\n");
		sb.append("//                       D I M E N S I O N S\n");
		sb.append("// ------------------------------------------------------------------\n");
		for (MetaMethod method : model
				.getMethods(net.sf.elvono.crud.annotations.cube.Cube.class)) {
			try {
				// The cube description is built at runtime: the model's class is instantiated with
				// its no-argument constructor and the annotated method is invoked on that
				// instance.
				Object cubeObj = model.getReference().newInstance();
				net.sf.fenrorio.transformations.Cube cube = (net.sf.fenrorio.transformations.Cube) method
						.invoke(cubeObj);

				imports.add(Dimension.class);
				for (CubeDimension dimension : cube.getDimensions()) {
					// Time dimensions are built with the TimeDimension constructor, while the
					// declared field type stays Dimension.
					Class<?> type = dimension instanceof TimeCubeDimension ? TimeDimension.class : Dimension.class;
					imports.add(type);
					sb.append("public static Dimension "
							+ dimension.getDimensionName()
							+ " =  new " + type.getSimpleName() + "(\"" + dimension.getId()
							+ "\",\"" + dimension.getDescription() + "\")");

					for (CubeLevel level : dimension.getLevels()) {

						// Each level becomes a chained add(id, column, level, "", label) call, the
						// example left empty. The column, level and label (null when absent) are
						// emitted as code; the id as a string literal.
						sb.append("\n.add(\"" + level.getId() + "\","
								+ level.getColumn() + "," + level.getLevel()
								+ ",\"\"," + level.getContentsLabel() + ")");
					}

					sb.append(";\n");

				}
			} catch (Exception e) {
				// Any failure while instantiating, invoking or casting is printed and that method
				// is skipped; text already appended for it stays in the buffer.
				e.printStackTrace();
			}
		}

		imports.add(Measures.class);
		// The counter lets the first measure open the MEASURES declaration and later ones only add
		// chained add(name, column) calls.
		int nbMeasures = 0;
		for (MetaMethod method : model.getMethods(PhysicalColumn.class)) {
			PhysicalColumn column = method.getAnnotation(PhysicalColumn.class);
			if (column.measureName().length() > 0) {
				if (nbMeasures == 0) {
					sb.append("public static Measures MEASURES = new Measures()");

				}
				nbMeasures++;
				sb.append("\n.add(\"" + column.measureName() + "\","
						+ extractPropertyName(method.getName()) + ")");

			}

		}
		// The statement is closed only when it was opened; with no measures no MEASURES field is
		// written, though Measures is still imported.
		if (nbMeasures > 0) {
			sb.append(";");
		}
	}

	private final StringBuffer dimensionBuf = new StringBuffer();

	/**
	 * Writes only the section header; no aggregation code is generated.
	 */
	private void buildAggregations(MetaClass model, StringBuffer sb) {
		sb.append("\n");
		sb.append("// ------------------------------------------------------------------\n");
		sb.append("//                        A G G R E G A T I O N S\n");
		sb.append("// ------------------------------------------------------------------\n");

	}

	private final StringBuffer aggregationBuf = new StringBuffer();

	/**
	 * For each column getter, writes a static constant and a bodiless getter. For example, getX
	 * with type MONEY yields a constant named from "X" that is assigned new MONEY("<name>"), plus
	 * "public PhysicalColumn getX();".
	 */
	private void buildPhysicalColumns(MetaClass model, StringBuffer sb) {
		sb.append("\n");
		sb.append("// ------------------------------------------------------------------\n");
		sb.append("//                       D E F I N I T I O N S\n");
		sb.append("// ------------------------------------------------------------------\n");
		imports.add(net.sf.fenrorio.interfaces.PhysicalColumn.class);
		for (MetaMethod method : model.getMethods(PhysicalColumn.class)) {

			sb.append("public static PhysicalColumn "
					+ extractPropertyName(method.getName()) + "= "
					+ constructObject(method) + ";\n");
			sb.append("public PhysicalColumn " + method.getName() + "();\n");

		}
		// The column type in the annotation is a free string, so all supported column classes are
		// imported whether used or not.
		buildAdditionnalImports();
	}

	private void buildAdditionnalImports() {
		imports.add(INTEGER.class);
		imports.add(DATETIME.class);
		imports.add(MONTH.class);
		imports.add(YEAR.class);
		imports.add(DAYOFWEEK.class);
		imports.add(TINYINT.class);
		imports.add(OID.class);
		imports.add(VARCHAR.class);
		imports.add(MONEY.class);
		imports.add(BIT.class);

	}

	private String convertJavaBase(final String sql) {
		return EJB3TableToObjectConverter.convertToJavaBase(sql, format);
	}

	/**
	 * Drops the first three characters, the get prefix, so getCode becomes "Code" before
	 * property-name conversion; a name shorter than three characters throws.
	 */
	private String extractPropertyName(final String methodName) {
		String property = methodName.substring(3, methodName.length());
		return MetaProperty.getJavaPropertyName(property);
	}

	/**
	 * Builds a constructor call from the annotation's type string, with PRIMARY_KEY as the first
	 * argument for key columns. For example, VARCHAR, primary key and getCode give new
	 * VARCHAR(PRIMARY_KEY,"<property>"). A LINK gets linkName emitted as code, not as a string
	 * literal.
	 */
	private String constructObject(MetaMethod method) {
		imports.add(LINK.class);
		PhysicalColumn physical = method
				.getAnnotation(PhysicalColumn.class);
		String primary = physical.primaryKey() ? "PRIMARY_KEY," : "";
		if (physical.type().equals("LINK")) {
			return "new " + physical.type() + "(" + primary
					+ physical.linkName() + ")";
		}
		return "new " + physical.type() + "(" + primary + "\""
				+ extractPropertyName(method.getName()) + "\")";

	}

}
