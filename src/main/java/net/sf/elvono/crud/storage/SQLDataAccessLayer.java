/*
 * Implements the data access layer over one JDBC connection, building INSERT, UPDATE and SELECT
 * text from the entity model that the model extractor derives from each class. The table name
 * comes from a @Table annotation, or else the simple class name, and column names come from
 * getColumnName. add and update bind values by walking the same property sequences that built
 * their statement text, so text and binding stay aligned position by position. commit, rollback
 * and close act directly on the shared connection. Failures inside the working methods are wrapped
 * in PersistenceException, which is unchecked because getConnection throws it without declaring
 * it.
 */
package net.sf.elvono.crud.storage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Table;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.FenrorioLogger;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.command.ReadonlyStatement;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.ejb3.EJBFiller;
import net.sf.fenrorio.sql.OrmFactory;
import net.sf.fenrorio.sql.Requetor;
import net.sf.fenrorio.sql.TextQuery;
import net.sf.fenrorio.sql.Tools;
import net.sf.elvono.crud.builder.EJBEntityFinder;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaId;
import net.sourceforge.renrorex.model.MetaProperty;
import net.sourceforge.valvovio.factory.ModelExtractor;

/**
 * Implementation de la couche d'accès aux données, dans le cas de JDBC.
 * 
 */
public class SQLDataAccessLayer extends DataAccessLayer {

	/**
	 * The single connection used by every statement built here; add and update do not commit, so
	 * their changes depend on a later commit() or rollback().
	 */
	private final Connection connection;

	/**
	 * Creates a DataAccessLayer.
	 * 
	 * @param datasource
	 *            the source to use.
	 * @throws NullPointerException
	 *             if the source is {@code null}.
	 * @throws PersistenceException
	 *             if the connection cannot be get from the source.
	 */
	public SQLDataAccessLayer(SQLSource datasource) throws PersistenceException {
		// The default model extractor is built on an EJBEntityFinder, the same default as the
		// connection-based constructor.
		this(datasource, new ModelExtractor(new EJBEntityFinder()));
	}

	/**
	 * Creates a DataAccessLayer.
	 * 
	 * @param connection
	 *            the connection to use.
	 */
	public SQLDataAccessLayer(Connection connection) {
		this(connection, new ModelExtractor(new EJBEntityFinder()));
	}

	/**
	 * Creates a DataAccessLayer.
	 * 
	 * @param datasource
	 *            the source to use.
	 * @throws NullPointerException
	 *             if the source is {@code null}.
	 * @throws PersistenceException
	 *             if the connection cannot be get from the source.
	 */
	public SQLDataAccessLayer(SQLSource datasource, ModelExtractor modelExtractor) throws PersistenceException {
		// getConnection is static so it can run before this(...) delegates, turning a failed
		// lookup into PersistenceException before any field is set.
		this(getConnection(datasource), modelExtractor);
	}

	/**
	 * Creates a DataAccessLayer.
	 * 
	 * @param connection
	 *            the connection to use.
	 */
	public SQLDataAccessLayer(Connection connection, ModelExtractor modelExtractor) {
		super(modelExtractor);
		this.connection = connection;
	}

	/**
	 * Takes a writable connection from the source. A SQLException is rethrown as PersistenceException,
	 * which the constructors taking a source declare.
	 */
	private static Connection getConnection(SQLSource datasource) {
		Connection conn = null;
		try {
			conn = datasource.getWritableConnection();
			return conn;
		} catch (SQLException e) {
			throw new PersistenceException(e);
		}
	}

	@Override
	public void add(Object data) throws PersistenceException {
		// The whole body sits in one catch, so any failure, including a null argument or a bad
		// model, reaches the caller as PersistenceException.
		try {
			Class<?> dataClass = data.getClass();
			MetaClass model = getModelExtractor().extractModel(dataClass);
			String query =  buildInsertQuery(dataClass, model);
			PreparedStatement stmt = null;
			try {
				stmt = connection.prepareStatement(query);
				// This is the same Column property sequence that buildInsertQuery walked, so the
				// i-th value fills the i-th placeholder; for properties name and age the text is
				// INSERT INTO Person (name, age) VALUES (?, ?), with name bound at 1 and age at 2.
				Iterable<MetaProperty> columns = model.getProperties(Column.class);
				stmt.clearParameters();
				int i = 1;
				for (MetaProperty metaProperty : columns) {
					Object value = metaProperty.getRawValue(data);
					// Each value is handed to Requetor.fillStatement with Types.VARCHAR as its
					// type argument, whatever the property's Java type.
					Requetor.fillStatement(stmt, i++, value, Types.VARCHAR);
				}
				stmt.executeUpdate();
			} finally {
				// The statement is closed in finally, so it is released even when executeUpdate
				// throws.
				Tools.closeQuietly(stmt);
			}
		} catch (Exception e) {
			throw new PersistenceException(e);
		}
	}

	private String buildInsertQuery(Class<?> dataClass, MetaClass model) {
		String tableName = dataClass.getSimpleName();
		Table table = model.getAnnotations().get(Table.class);
		// A @Table annotation overrides the simple class name as the table.
		if (table != null) {
			tableName = table.name();
		}
		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (MetaProperty metaProperty : model.getProperties(Column.class)) {
			String columnName = getColumnName(metaProperty);
			// A separator is written only once a column exists, so neither list gets a leading
			// comma.
			if(columns.length() > 0){
				columns.append(", ");
				values.append(", ");
			}
			columns.append(columnName);
			values.append("?");
		}
		return "INSERT INTO " + tableName + " ("+ columns + ") VALUES (" + values + ")";
	}

	private String getColumnName(MetaProperty metaProperty) {
		Column column = metaProperty.getAnnotation(Column.class);
		String columnName = null == column ? null : column.name();
		// An absent @Column, or one with an empty name, falls back to the property name.
		if (null == columnName || 0 == columnName.length()) {
			columnName = metaProperty.getName();
		}
		return columnName;
	}

	@Override
	public void directInsert(Collection<?> data) throws PersistenceException {
		// Delegates to addAll inherited from the base class.
		addAll(data);
	}

	@Override
	public void migrateAll(Collection<?> data) throws PersistenceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void begin() throws PersistenceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear() throws PersistenceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear(Object o) throws PersistenceException {
	}

	@Override
	public void close() throws PersistenceException {
		try {
			this.connection.close();
		} catch (SQLException e) {
			throw new PersistenceException(e);
		}
	}

	@Override
	public void commit() throws PersistenceException {
		try {
			this.connection.commit();
		} catch (SQLException e) {
			throw new PersistenceException(e);
		}
	}

	@Override
	public <TData> TData find(Class<TData> dataClass, Object id, String... propertiesToLoad) throws PersistenceException {
		try {
			MetaClass model = getModelExtractor().extractModel(dataClass);
			String tableName = dataClass.getSimpleName();
			Table table = model.getAnnotations().get(Table.class);
			if (table != null) {
				tableName = table.name();
			}
			MetaId metaId = model.getMetaId();
			// Id values come from getValuesFromId and id names from iterating metaId; the WHERE
			// placeholders rely on both following the same order.
			Object[] idValues = metaId.getValuesFromId(id);
			String[] idNames = new String[metaId.size()];
			int i = 0;
			for (MetaProperty idProperty : metaId) {
				Column colum = idProperty.getAnnotation(Column.class);
				String idName = idProperty.getName();
				// Same fallback as getColumnName: a non-empty @Column name wins, otherwise the
				// property name.
				if(colum != null && colum.name().length() > 0){
					idName = colum.name();
				}
				idNames[i] = idName;
				i++;
			}
			StringBuilder columns = new StringBuilder();
			for (String p : propertiesToLoad) {
				MetaProperty metaProperty = model.get(p);
				String columnName = getColumnName(metaProperty);
				if(columns.length() > 0){
					columns.append(", ");
				}
				columns.append(columnName);
			}
			// With no properties requested, every column is selected with "*".
			if(columns.length() == 0){
				columns.append("*");
			}
			String where = "";
			for (int j = 0; j < idNames.length; j++) {
				where += idNames[j] + " = ?";
				// AND goes between conditions but not after the last; a composite id (a, b) gives
				// WHERE a = ? AND b = ?.
				if(j != idNames.length - 1){
					where+= " AND ";
				}
			}
			String query = "SELECT " + columns + " FROM " + tableName + " WHERE " + where;
			Result r = OrmFactory.execute(new ReadonlyStatement(query, idValues), this.connection);
			// A missing row yields null instead of an exception.
			if (r.getRowCount() == 0) {
				return null;
			}
			EJBFiller filler = EJBFiller.getInstance();
			// Only row 0 is turned into an object; any further rows are ignored.
			return filler.buildObject(r, 0, dataClass, true);
		} catch (Exception e) {
			throw new PersistenceException(e);
		}
	}

	@Override
	public <TData> List<TData> findSome(SearchFilter<TData> filter) throws PersistenceException {
		// Logged on every call, before the query runs.
		Log.getCurrent().info(
				"Be carrefull: findSome in " + getClass().getName()
						+ " not fully implemented : no linked objects");
		try {
			TextQuery sb = buildTextQuery(filter, false, false);
			// Each named argument of the filter is set as a parameter of the text query.
			for (String name : filter.getArguments().keySet()) {
				Object param = filter.getArguments().get(name);
				sb.setParameter(name, param);
			}

			if (FenrorioLogger.debugEJBQL) {
				FenrorioLogger.debugSQL(sb.toSQL());
			}
			// Goes through getConnection(), which checks isClosed before returning the connection.
			Result result = OrmFactory.execute(new ReadonlyStatement(sb), getConnection());
			return EJBFiller.getInstance().buildList(result, filter.getFilterClass(), true);
		} catch (Exception e) {
			throw new PersistenceException(e);
		}
	}

	@Override
	public <TData> TData findUnique(SearchFilter<TData> filter) throws PersistenceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void flush() throws PersistenceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isNewObject(Object data) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void refresh(Object data) throws PersistenceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void reconnect(Object data) throws PersistenceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void remove(Class<?> dataClass, Object id) throws PersistenceException {
	}

	@Override
	public void remove(Object data) throws PersistenceException {
	}

	@Override
	public void rollback() throws PersistenceException {
		try {
			this.connection.rollback();
		} catch (SQLException e) {
			throw new PersistenceException(e);
		}
	}

	@Override
	public <TData> int size(SearchFilter<TData> filter) throws PersistenceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void update(Object... data) throws PersistenceException {
		// An empty call returns without touching the database.
		if(data.length == 0){
			return;
		}
		try {
			// The first object's class fixes the statement for the whole batch, so every element
			// is expected to share that class.
			Class<?> dataClass = data[0].getClass();
			MetaClass model = getModelExtractor().extractModel(dataClass);
			String query =  buildUpdateQuery(dataClass, model);
			PreparedStatement stmt = null;
			try {
				stmt = connection.prepareStatement(query);
				Iterable<MetaProperty> columns = model.getProperties(Column.class);
				MetaId metaId = model.getMetaId();
				for (Object obj : data) {
					// One prepared statement is reused, and its parameters are cleared before each
					// object is bound.
					stmt.clearParameters();
					int i = 1;
					for (MetaProperty metaProperty : columns) {
						Object value = metaProperty.getRawValue(obj);
						Requetor.fillStatement(stmt, i++, value, Types.VARCHAR);
					}
					// Id values follow the SET values, matching buildUpdateQuery's order: for
					// columns name and age with id key, name is bound at 1, age at 2 and key at 3.
					for (MetaProperty metaProperty : metaId) {
						Object value = metaProperty.getRawValue(obj);
						Requetor.fillStatement(stmt, i++, value, Types.VARCHAR);
					}
					stmt.executeUpdate();
				}
			} finally {
				Tools.closeQuietly(stmt);
			}
		} catch (Exception e) {
			throw new PersistenceException(e);
		}
	}

	private String buildUpdateQuery(Class<?> dataClass, MetaClass model) {
		String tableName = dataClass.getSimpleName();
		Table table = model.getAnnotations().get(Table.class);
		if (table != null) {
			tableName = table.name();
		}
		StringBuilder columns = new StringBuilder();
		for (MetaProperty metaProperty : model.getProperties(Column.class)) {
			String columnName = getColumnName(metaProperty);
			if(columns.length() > 0){
				columns.append(", ");
			}
			columns.append(columnName);
			columns.append(" = ?");
		}
		StringBuilder ids = new StringBuilder();
		MetaId metaId = model.getMetaId();
		int num = 0;
		for (MetaProperty idProperty : metaId) {
			String columnName = getColumnName(idProperty);
			ids.append(columnName + " = ?");
			// The counter against metaId.size() keeps AND off the last id condition.
			if(num != metaId.size() - 1){
				ids.append(" AND ");
			}
			num++;
		}
		return "UPDATE " + tableName + " SET " + columns + " WHERE " + ids;
	}

	@Override
	public void updateAll(Collection<?> data) throws PersistenceException {
		// Collection elements go through update, so the same single-class expectation applies.
		update(data.toArray());
	}

	@Override
	public Class<?> getPersistantClass(Object object) {
		throw new UnsupportedOperationException();
	}

	@Override
	public <TData> TData preprocess(TData object) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isActive() throws PersistenceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void lock(Object data) throws PersistenceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isClosed() throws PersistenceException {
		return false;
	}

	@Override
	public Result execute(ReadonlyStatement statement) throws PersistenceException {
		throw new PersistenceException("Not implemented");
	}

	public Connection getConnection() throws PersistenceException {
		if (isClosed()) {
			throw new PersistenceException("Already closed.");
		}
		return this.connection;
	}

	@Override
	public boolean contains(Object data) throws PersistenceException {
		return true;
	}

	@Override
	public int executeSQLUpdateQuery(String query) throws PersistenceException {
		return -1;
	}

	@Override
	public EJBBaseFactory getOwnerFactory() {
		return null;
	}

}
