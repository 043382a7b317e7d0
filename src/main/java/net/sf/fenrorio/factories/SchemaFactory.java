/*
 * Builds one dynamic-proxy implementation per Schema interface and caches it. getSchema reads
 * default data and index tablespaces from the DefaultTableSpace annotation. instanciate then loads
 * the table metadata, creates a SchemaHandler, generates the table instances on it, checks it and
 * wraps it in a proxy.
 */
package net.sf.fenrorio.factories;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import net.sf.fenrorio.annotations.DefaultTableSpace;
import net.sf.fenrorio.impl.SchemaHandler;
import net.sf.fenrorio.schemas.Schema;

@SuppressWarnings("unchecked")
public class SchemaFactory {

	/**
	 * Keyed by interface class. It is only accessed inside the synchronized getSchema, so each
	 * type is built once.
	 */
	private static Map<Class<? extends Schema>, Schema> schemas = new HashMap<Class<? extends Schema>, Schema>();

	public synchronized static <S extends Schema> S getSchema(Class<S> type) {

		S schema = null;
		if (!schemas.containsKey(type)) {

			String data = null;
			String index = null;

			DefaultTableSpace tableSpace = type
					.getAnnotation(DefaultTableSpace.class);

			if (tableSpace != null) {
				data = tableSpace.data();
				index = tableSpace.index();
			}

			// Passes a null name, so the handler keeps its own default name. Both tablespaces stay
			// null when the annotation is absent.
			schema = instanciate(null, data, index, type);
			schemas.put(type, schema);
		} else {
			schema = (S) schemas.get(type);
		}

		return schema;
	}

	private static <S extends Schema> S instanciate(String name,
			String dataTableSpace, String indexTableSpace, Class<S> schemaClass) {

		// Table metadata must be loaded before the handler is built. The tables must then be
		// generated before checkAll validates them.
		TableFactory.loadTablesMetaData(schemaClass);

		SchemaHandler schemaHandler = new SchemaHandler(dataTableSpace,
				indexTableSpace, schemaClass);

		if (name != null)
			schemaHandler.setName(name);

		TableFactory.generateTablesInstances(schemaHandler, schemaClass);

		schemaHandler.checkAll();

		S instance = (S) Proxy.newProxyInstance(schemaClass.getClassLoader(),
				new Class[] { schemaClass }, schemaHandler);

		return instance;
	}
}
