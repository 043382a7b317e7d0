/*
 * Generates the Java source text of a class or interface from a MetaClass: a doc comment,
 * annotations, the declaration, serialVersionUID, one private field and a getter/setter pair per
 * property, any extra body text, and the closing brace. Each builder records the types it writes
 * into the imports set, which is why the package and import header is built last and inserted at
 * the front. Serializable is always implemented. Newlines are finally turned into the configured
 * line separator, carriage return plus line feed by default.
 */
package net.sourceforge.renrorex.model;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.sf.elvavex.tools.MockAnnotation;

public class ClassFileModel {

	private String lineSeparator = "\r\n";

	private final Set<Class<?>> implementedInterfaces;

	private final Set<Class<?>> imports;

	private final MetaClass meta;

	private String classBody;

	public ClassFileModel(MetaClass meta) {
		this.implementedInterfaces = new LinkedHashSet<Class<?>>();
		// A HashSet, so import lines come out in hash order rather than insertion order.
		this.imports = new HashSet<Class<?>>();
		this.meta = meta;
		implementedInterfaces.add(Serializable.class);
	}

	public void setLineSeparator(String lineSeparator) {
		this.lineSeparator = lineSeparator;
	}

	public String getClassName() {
		return meta.getSimpleName();
	}

	public void addImplementedInterface(Class<?> interfazz) {
		implementedInterfaces.add(interfazz);
		imports.add(interfazz);
	}

	public void setImports(Collection<Class<?>> imports) {
		this.imports.addAll(imports);
	}

	public void setClassBody(String classBody) {
		this.classBody = classBody;
	}

	public String generateContent() {
		StringBuilder buf = new StringBuilder();
		if (meta.getDescription() != null) {
			buf.append("/**\n * " + meta.getDescription() + "\n */\n");
		}

		buildAnnotations(buf, meta.getAnnotations());

		buf.append("\n");
		buf.append("public " + (meta.isClass() ? "class" : "interface") + " "
				+ meta.getSimpleName());
		if (meta.getInheritsReference() != null) {
			buf.append(" extends ");
			buf.append(meta.getInheritsReference().getSimpleName());
			imports.add(meta.getInheritsReference());
		}
		if (false == implementedInterfaces.isEmpty()) {
			// An interface extends the interfaces a class would implement.
			buf.append(meta.isClass() ? " implements " : meta.getInheritsReference() != null ? ", " : " extends ");
			// With Serializable and Comparable this writes " implements Serializable, Comparable",
			// and setLength then cuts the trailing ", ".
			for (Class<?> interfazz : implementedInterfaces)
				buf.append(interfazz.getSimpleName()).append(", ");
			buf.setLength(buf.length() - 2);
		}
		buf.append(" {\n");

		buf.append("\n");
		buf.append("  static final long serialVersionUID = 1L;\n");
		imports.add(Serializable.class);

		buildAttributes(buf);

		buildAccessors(buf);

		if (null != classBody)
			buf.append(classBody);

		buf.append("}");

		// Built only now because the steps above added to imports.
		buf.insert(0, buildHeader());

		String s;
		// Skipped when the separator is already "\n", avoiding a needless regex pass.
		if (false == "\n".equals(lineSeparator)) {
			s = Pattern.compile("\n").matcher(buf)
					.replaceAll(lineSeparator);
		} else {
			s = buf.toString();
		}
		return s;
	}

	public void buildAccessors(StringBuilder buf) {
		for (MetaProperty field : meta) {
			// Newlines, asterisks and double quotes become spaces so the text cannot end the
			// generated comment early; a blank description, or one equal to the name ignoring
			// case, counts as none.
			String desc = field.getDescription();
			if (null != desc) {
				desc = desc.replaceAll("[\n*\"]", " ");
				desc = desc.trim();
				desc = desc.isEmpty() ? null : desc;
			}
			if ((desc == null)
					|| desc.toLowerCase().equals(field.getName().toLowerCase())) {
				buf.append("\n/**\n");
				buf.append(" * Returns the " + field.getName() + "\n");
				buf.append(" */");
			} else {
				buf.append("\n/**\n");
				buf.append(" * Returns the " + field.getName() + "\n");
				buf.append(" * <p>\n");
				buf.append(" * " + desc + "\n");
				buf.append(" */");
			}
			Annotations annotations = field.getAnnotations();
			buildAnnotations(buf, annotations);
			buf.append("\n");
			// Method names use getName while the field and parameter use getJavaName.
			buf.append("public " + field.getSupposedType().getSimpleName()
					+ " get" + field.getName() + "() {\n");
			buf.append("return this." + field.getJavaName() + ";\n");
			buf.append("}\n");
			buf.append("\n");

			if ((desc != null)
					&& (!desc.toLowerCase().equals(field.getName().toLowerCase()))) {
				buf.append("/**\n");
				buf.append(" * " + desc + "\n");
				buf.append(" */\n");
			}
			buf.append("public void set" + field.getName());
			buf.append("(" + field.getSupposedType().getSimpleName() + " "
					+ field.getJavaName() + ") {\n");
			buf.append("this." + field.getJavaName() + " = "
					+ field.getJavaName() + ";\n");
			buf.append("}\n");
		}
	}

	public void buildAnnotations(StringBuilder buf, Annotations annotations) {
		// annotations
		if (annotations != null) {
			for (Class<? extends Annotation> annotationClass : annotations
					.annotationClasses()) {
				imports.add(annotationClass);
				// MockAnnotation values are written in parentheses: a single entry named value is
				// written bare, as @Table("t"), otherwise as @Column(name="x",length=10). A null
				// instance gives a bare marker, and any other annotation instance throws.
				buf.append("\n@" + annotationClass.getSimpleName());
				Annotation annotation = annotations.get(annotationClass);
				if (annotation != null) {
					if (annotation instanceof MockAnnotation) {
						MockAnnotation mv = (MockAnnotation) annotation;
						Map<String, Object> values = mv.getValues();
						if (values != null && values.size() > 0) {
							buf.append("(");
							boolean first = true;
							for (Map.Entry<String, Object> entry : values
									.entrySet()) {
								if (!first) {
									buf.append(",");
								}
								String methodName = entry.getKey();
								if (values.size() != 1
										|| (!methodName.equals("value"))) {
									buf.append(methodName + "=");
								}
								addAnnotationValue(buf, annotationClass,
										methodName, entry.getValue());
								first = false;
							}
							buf.append(")");
						}
					} else {
						throw new RuntimeException(
								"Annotation not fully implemented");
					}
				}
			}
		}
	}

	public void addAnnotationValue(StringBuilder buf, Class<?> annotationClass,
			String methodName, Object value) {
		// Enums are written as SimpleName.CONSTANT, and their class is imported.
		if (value.getClass().isEnum()) {
			buf.append(value.getClass().getSimpleName() + "." + value);
			imports.add(value.getClass());
		} else if (value instanceof String) {
			boolean useQuotes = true;
			// Strings are quoted only when the annotation method returns String; if the method
			// lookup fails, the quotes stay on.
			try {
				Method m = annotationClass.getMethod(methodName);
				useQuotes = String.class.equals(m.getReturnType());
			} catch (Exception ex) {
				// ignored
			}
			if (useQuotes)
				buf.append("\"");
			buf.append(value);
			if (useQuotes)
				buf.append("\"");
		} else {
			buf.append(value);
		}
	}

	public void buildAttributes(StringBuilder buf) {
		for (MetaProperty field : meta) {
			buf.append("\n");

			String desc = field.getDescription();
			if (null != desc) {
				desc = desc.replaceAll("[\n*\"]", " ");
				desc = desc.trim();
				desc = desc.isEmpty() ? null : desc;
			}
			if ((desc != null)
					&& (!desc.toLowerCase().equals(field.getName().toLowerCase()))) {
				buf.append("\n/**\n");
				buf.append(" * " + desc + "\n");
				buf.append(" */\n");
			}

			buf.append("private " + field.getSupposedType().getSimpleName()
					+ " " + field.getJavaName() + ";");
			// Records the field type's reference class so buildHeader imports it.
			imports.add(field.getSupposedType().getReference());
		}
	}

	public StringBuilder buildHeader() {
		StringBuilder buf = new StringBuilder();
		// Package package
		buf.append("package " + meta.getPackageName() + ";\n");

		buf.append('\n');

		// Imports
		String firstLevel = null;
		// A blank line is written whenever the top-level package differs from the previous
		// import's, for example between java.util.Date and javax.swing.JList.
		for (Class<?> clazz : imports) {
			// An array or a primitive has no package and needs no import.
			if (clazz.getPackage() == null) {
				continue;
			}
			String curFirstLevel = getFirstLevel(clazz.getPackage());
			if (null == firstLevel) {
				firstLevel = curFirstLevel;
			} else if (false == firstLevel.equals(curFirstLevel)) {
				buf.append('\n');
				firstLevel = curFirstLevel;
			}
			buf.append("import ");
			// Nested classes have '$' in their binary name, so Outer$Inner is imported as
			// Outer.Inner.
			buf.append(clazz.getName().replace('$', '.'));
			buf.append(';');
			buf.append('\n');
		}

		return buf;
	}

	private static String getFirstLevel(Package p) {
		// "java.util" gives "java"; a name without a dot is returned whole.
		String name = p.getName();
		int index = name.indexOf('.');
		return index == -1 ? name : name.substring(0, index);
	}
}
